/*
 * Defines the database schema for the model entities: it creates or drops a table for each
 * registered DAO and builds sessions over a database. The constructor registers each DAO class,
 * which fills the config map that every newSession call hands to DaoSession. The nested OpenHelper
 * ties SQLiteOpenHelper's lifecycle to this schema: onCreate builds every table, and DevOpenHelper
 * handles a version change by dropping and recreating them.
 */
package com.lorvator.service.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 28): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the superclass and to SQLiteOpenHelper; opening a database stored with a
     * lower version makes SQLiteOpenHelper call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 28;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists fails, so callers passing
        // false rely on an empty database.
        CampaignPackageDao.createTable(db, ifNotExists);
        ArticlePackageDao.createTable(db, ifNotExists);
        AvailablePageDao.createTable(db, ifNotExists);
        CampaignLinkDao.createTable(db, ifNotExists);
        CampaignAuthDao.createTable(db, ifNotExists);
        ThemeSettingDao.createTable(db, ifNotExists);
        ArticleAttachmentDao.createTable(db, ifNotExists);
        ArticleActionDao.createTable(db, ifNotExists);
        PicturePostDao.createTable(db, ifNotExists);
        MyScheduleDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        ProductPriceDao.createTable(db, ifNotExists);
        UserProfileDefinitionDao.createTable(db, ifNotExists);
        NetworkUserDao.createTable(db, ifNotExists);
        UserFieldValueDao.createTable(db, ifNotExists);
        StreamMessageDao.createTable(db, ifNotExists);
        BootstrapActionDao.createTable(db, ifNotExists);
        SuggestionSearchDao.createTable(db, ifNotExists);
        AssetTemplatesDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, tables that were never created are skipped instead of failing, as
        // DevOpenHelper's upgrade needs.
        CampaignPackageDao.dropTable(db, ifExists);
        ArticlePackageDao.dropTable(db, ifExists);
        AvailablePageDao.dropTable(db, ifExists);
        CampaignLinkDao.dropTable(db, ifExists);
        CampaignAuthDao.dropTable(db, ifExists);
        ThemeSettingDao.dropTable(db, ifExists);
        ArticleAttachmentDao.dropTable(db, ifExists);
        ArticleActionDao.dropTable(db, ifExists);
        PicturePostDao.dropTable(db, ifExists);
        MyScheduleDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        ProductPriceDao.dropTable(db, ifExists);
        UserProfileDefinitionDao.dropTable(db, ifExists);
        NetworkUserDao.dropTable(db, ifExists);
        UserFieldValueDao.dropTable(db, ifExists);
        StreamMessageDao.dropTable(db, ifExists);
        BootstrapActionDao.dropTable(db, ifExists);
        SuggestionSearchDao.dropTable(db, ifExists);
        AssetTemplatesDao.dropTable(db, ifExists);
    }
    
	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
        // An entity used through newSession needs its DAO registered here; this list matches the
        // tables in createAllTables and dropAllTables.
        registerDaoClass(CampaignPackageDao.class);
        registerDaoClass(ArticlePackageDao.class);
        registerDaoClass(AvailablePageDao.class);
        registerDaoClass(CampaignLinkDao.class);
        registerDaoClass(CampaignAuthDao.class);
        registerDaoClass(ThemeSettingDao.class);
        registerDaoClass(ArticleAttachmentDao.class);
        registerDaoClass(ArticleActionDao.class);
        registerDaoClass(PicturePostDao.class);
        registerDaoClass(MyScheduleDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(ProductPriceDao.class);
        registerDaoClass(UserProfileDefinitionDao.class);
        registerDaoClass(NetworkUserDao.class);
        registerDaoClass(UserFieldValueDao.class);
        registerDaoClass(StreamMessageDao.class);
        registerDaoClass(BootstrapActionDao.class);
        registerDaoClass(SuggestionSearchDao.class);
        registerDaoClass(AssetTemplatesDao.class);
    }
    
    public DaoSession newSession() {
        // The Session identity scope keeps one object per row within a session, so repeated loads
        // return the same instance; each call builds a new session over the shared DAO configs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, e.g. IdentityScopeType.None for a fresh object on each
        // load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)} -
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Opens the named database at SCHEMA_VERSION; subclasses still have to supply
            // onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come first: onCreate creates tables without IF NOT EXISTS and would
            // fail on the old ones.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
