/*
 * Holds one product of an article package as a greenDAO entity and keeps a package's products in
 * step with server JSON. The DAO session injected through __setDaoSession backs three things: lazy
 * loading of the owning ArticlePackage by articleId, lazy loading of the product's ProductPrice
 * list, and the delete, update and refresh shortcuts. Each of these throws DaoException when it
 * needs the session and none is attached. processJson gives a SoiSyncManagedList callbacks that
 * only collect changed and removed products, then deletes and upserts them in batches. A new
 * product is inserted first, so it has a row id before its nested price list is synced through
 * ProductPrice.processJson.
 */
package com.lorvator.service.model;

import android.text.TextUtils;

import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class Product implements Serializable {
    /**
     * Set only through __setDaoSession. Being transient, it is not serialized, so a deserialized
     * copy starts detached until a session is attached again.
     */
    private transient DaoSession daoSession;
    private transient ProductDao myDao;
    /**
     * Cached to-many result of getPrices. Null means not loaded yet or reset, and the next get
     * then runs a query.
     */
    private List<ProductPrice> prices;

    private Long id;
    private String productRemoteId;
    private Boolean isAquired;
    private Date startEntitledDate;
    private Date endEntitledDate;
    private String title;
    private String description;
    private String type;
    private Date startDate;
    private Date endDate;
    private String rentUnits;
    private Integer rentPeriod;
    private String productId;
    private String quality;
    private Boolean isBundle;
    private String bundleProductsIds;
    /**
     * Foreign key to the owning ArticlePackage. It is a primitive long, so it reads 0 until it is
     * set.
     */
    private long articleId;
    private ArticlePackage articlePackage;
    /**
     * The articleId value that articlePackage was loaded or set for. When it differs from
     * articleId, the next getArticlePackage reloads.
     */
    private Long articlePackage__resolvedKey;
    /**
     * Appended after every id when bundleProductsIds is built, so ids a and b are stored as "a,b,"
     * with a trailing separator.
     */
    private static final String PRODUCTS_BUNDLE_SEPARATOR = ",";

    public Product() {
    }

    public Product(Long id) {
        this.id = id;
    }

    /**
     * Takes every persisted column. articlePackage and prices are left unset and load lazily on
     * first get.
     */
    public Product(Long id, String productRemoteId, Boolean isAquired, Date startEntitledDate, Date endEntitledDate, String title, String description, String type, Date startDate, Date endDate, String rentUnits, Integer rentPeriod, String productId, String quality, Boolean isBundle, String bundleProductsIds, long articleId) {
        this.id = id;
        this.productRemoteId = productRemoteId;
        this.isAquired = isAquired;
        this.startEntitledDate = startEntitledDate;
        this.endEntitledDate = endEntitledDate;
        this.title = title;
        this.description = description;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.rentUnits = rentUnits;
        this.rentPeriod = rentPeriod;
        this.productId = productId;
        this.quality = quality;
        this.isBundle = isBundle;
        this.bundleProductsIds = bundleProductsIds;
        this.articleId = articleId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getProductDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductRemoteId() {
        return productRemoteId;
    }

    public void setProductRemoteId(String productRemoteId) {
        this.productRemoteId = productRemoteId;
    }

    public Boolean getIsAquired() {
        return isAquired;
    }

    public void setIsAquired(Boolean isAquired) {
        this.isAquired = isAquired;
    }

    public Date getStartEntitledDate() {
        return startEntitledDate;
    }

    public void setStartEntitledDate(Date startEntitledDate) {
        this.startEntitledDate = startEntitledDate;
    }

    public Date getEndEntitledDate() {
        return endEntitledDate;
    }

    public void setEndEntitledDate(Date endEntitledDate) {
        this.endEntitledDate = endEntitledDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRentUnits() {
        return rentUnits;
    }

    public void setRentUnits(String rentUnits) {
        this.rentUnits = rentUnits;
    }

    public Integer getRentPeriod() {
        return rentPeriod;
    }

    public void setRentPeriod(Integer rentPeriod) {
        this.rentPeriod = rentPeriod;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Boolean getIsBundle() {
        return isBundle;
    }

    public void setIsBundle(Boolean isBundle) {
        this.isBundle = isBundle;
    }

    public String getBundleProductsIds() {
        return bundleProductsIds;
    }

    public void setBundleProductsIds(String bundleProductsIds) {
        this.bundleProductsIds = bundleProductsIds;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ArticlePackage getArticlePackage() {
        long __key = this.articleId;
        // A key mismatch covers both first access and a later setArticleId. For example, after
        // articleId changes from 3 to 7, the package cached for 3 is dropped and the one for 7 is
        // loaded.
        if (articlePackage__resolvedKey == null || !articlePackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticlePackageDao targetDao = daoSession.getArticlePackageDao();
            // The load runs outside the lock. If no row has the key it returns null, and that null
            // is cached for this key.
            ArticlePackage articlePackageNew = targetDao.load(__key);
            // The lock updates the cached object and its key together as one pair, as seen by
            // other threads.
            synchronized (this) {
                articlePackage = articlePackageNew;
            	articlePackage__resolvedKey = __key;
            }
        }
        return articlePackage;
    }

    public void setArticlePackage(ArticlePackage articlePackage) {
        // Null is refused because articleId is a primitive long that must point at a package.
        if (articlePackage == null) {
            throw new DaoException("To-one property 'articleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.articlePackage = articlePackage;
            // Unboxes the package id, so a package that has not been stored (null id) throws
            // NullPointerException here.
            articleId = articlePackage.getId();
            articlePackage__resolvedKey = articleId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<ProductPrice> getPrices() {
        if (prices == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductPriceDao targetDao = daoSession.getProductPriceDao();
            // Queries the prices whose product foreign key equals this product's id.
            List<ProductPrice> pricesNew = targetDao._queryProduct_Prices(id);
            synchronized (this) {
                // Checked again under the lock. If another thread filled prices in the meantime,
                // its list is kept and this query result is discarded.
                if(prices == null) {
                    prices = pricesNew;
                }
            }
        }
        return prices;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPrices() {
        // Synchronized, so it cannot interleave with the locked assignment in getPrices.
        prices = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is non-null only after __setDaoSession was given a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Syncs an article package's products with a JSON list, matching them by productId. The
     * callbacks only collect objects into updateList and deleteList; new products are still
     * inserted once inside createFromJson. The batch writes happen after the mapper finishes:
     * first the deletes, then insertOrReplaceInTx for the created and updated products.
     */
    static public void processJson(DaoSession session, List<Map<String, Object>> list, ArticlePackage articlePackage){
        final List<Product> updateList = new ArrayList<Product>();
        final List<Product> deleteList = new ArrayList<Product>();

        SoiSyncManagedList<Product, ArticlePackage> mapper = new SoiSyncManagedList<Product, ArticlePackage>() {
            @Override
            public List<Product> getCurrent() {
                // A package without an id has no stored products yet, so the mapper gets an empty
                // current list.
                if (articlePackage.getId() != null)
                    return articlePackage.getProducts();
                else {
                    return new ArrayList<>();
                }
            }

            @Override
            public String getCurrentIdentifier(Product object) {
                return object.getProductId();
            }

            @Override
            public Product updateFromJson(DaoSession session, Map<String, Object> map, ArticlePackage parent, Product updateObject) {
                // The field changes are applied now, but they are only written by the batch upsert
                // after mapping.
                Product updatedPackage = Product.updateFromJson(session, map, parent, updateObject);
                updateList.add(updatedPackage);
                return updatedPackage;
            }

            @Override
            public Product createFromJson(DaoSession session, Map<String, Object> map, ArticlePackage parent) {
                Product createdPackage = Product.createFromJson(session, map, parent);
                // Already inserted by createFromJson. The later insertOrReplaceInTx writes the
                // fields filled in after that insert.
                updateList.add(createdPackage);
                return createdPackage;
            }

            @Override
            public String getImportIdentifer(Map<String, Object> object) {
                // Must give the same kind of key as getCurrentIdentifier, the productId string,
                // for items to match. A missing productId key gives null.
                return (String) object.get("productId");
            }

            @Override
            public Product delete(DaoSession session, ArticlePackage parent, Product deleteObject) {
                // Only queued here. The row is removed by deleteInTx after mapping.
                deleteList.add(deleteObject);
                return deleteObject;
            }
        };

        mapper.processJson(session, list, articlePackage);

        // Deletes run before upserts, and empty batches are skipped.
        if (deleteList.size() > 0)
            session.getProductDao().deleteInTx(deleteList);
        if (updateList.size() > 0)
            session.getProductDao().insertOrReplaceInTx(updateList);
        // Called after both batch writes, so any reload this reset causes sees the new rows.
        articlePackage.resetProducts();
    }

    /**
     * Applies only the keys present in the map, so a partial JSON object leaves the other fields
     * as they were; it also re-points the product at the given package. Dates arrive as Double
     * millisecond values and are cut down with longValue, so 1.5E12 becomes a Date at
     * 1500000000000 ms. A value of another type throws ClassCastException.
     */
    private static Product updateFromJson(DaoSession session, Map<String, Object> map, ArticlePackage articlePackage, Product updateObject){
        updateObject.setArticlePackage(articlePackage);
        if (map.containsKey("id"))
            updateObject.setProductRemoteId((String) map.get("id"));
        if (map.containsKey("isAcquired"))
            updateObject.setIsAquired((Boolean) map.get("isAcquired"));
        if (map.containsKey("startEntitledDate"))
            updateObject.setStartEntitledDate(new Date(((Double) map.get("startEntitledDate")).longValue()));
        if (map.containsKey("endEntitledDate"))
            updateObject.setEndEntitledDate(new Date(((Double) map.get("endEntitledDate")).longValue()));
        if (map.containsKey("title"))
            updateObject.setTitle((String) map.get("title"));
        if (map.containsKey("description"))
            updateObject.setDescription((String) map.get("description"));
        if (map.containsKey("type"))
            updateObject.setType((String) map.get("type"));
        if (map.containsKey("startProductAvailabilityDate"))
            updateObject.setStartDate(new Date(((Double) map.get("startProductAvailabilityDate")).longValue()));
        if (map.containsKey("price")) {
            List<Map<String, Object>> prices = (List<Map<String, Object>>) map.get("price");
            // Prices need this product's row id as their foreign key, so they are synced only once
            // the product is stored. This is why createFromJson inserts before calling here.
            if (updateObject.getId() != null)
                ProductPrice.processJson(session, prices, updateObject);
        }
        // productId is the match key. It is filled only while it is null or empty, and it is never
        // overwritten on an existing product.
        if (TextUtils.isEmpty(updateObject.getProductId()) && map.containsKey("productId"))
            updateObject.setProductId((String) map.get("productId"));
        if (map.containsKey("bundleProductsIds")) {
            // Each id is followed by PRODUCTS_BUNDLE_SEPARATOR. An empty list stores an empty
            // string, and ["p1","p2"] stores "p1,p2,".
            List<String> bundleProductsIds = (List<String>) map.get("bundleProductsIds");
            String bundleProductsAggregator = "";
            for (String prodId : bundleProductsIds) {
                bundleProductsAggregator += prodId;
                bundleProductsAggregator += PRODUCTS_BUNDLE_SEPARATOR;
            }
            updateObject.setBundleProductsIds(bundleProductsAggregator);
        }
        if (map.containsKey("quality"))
            updateObject.setQuality((String) map.get("quality"));
        if (map.containsKey("isBundle"))
            updateObject.setIsBundle((Boolean) map.get("isBundle"));
        
        return updateObject;
    }

    /**
     * Sets the package and productId, then inserts the bare row so it gets an id. It then fills
     * the rest through updateFromJson, which can now sync nested prices because the id exists. A
     * missing productId key leaves productId null.
     */
    public static Product createFromJson(DaoSession session, Map<String, Object> map, ArticlePackage articlePackage) {
        Product product = new Product();
        product.setArticlePackage(articlePackage);
        product.setProductId((String) map.get("productId"));
        session.getProductDao().insert(product);
        updateFromJson(session, map, articlePackage, product);
        return product;
    }
    
    @Override
    public String toString(){
		// Reads fields directly instead of the lazy getters, so printing never starts a database
		// load or a detached-session exception; relations not yet loaded show as null.
		return "Product{" +
                "id=" + id +
                ", productRemoteId='" + productRemoteId + '\'' +
                ", isAquired=" + isAquired +
                ", startEntitledDate=" + startEntitledDate +
                ", endEntitledDate=" + endEntitledDate +
                ", title=" + title +
                ", description=" + description +
                ", type=" + type +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", rentUnits='" + rentUnits + '\'' +
                ", rentPeriod=" + rentPeriod +
                ", productId='" + productId + '\'' +
                ", quality='" + quality + '\'' +
                ", isBundle=" + isBundle +
                ", bundleProductsIds='" + bundleProductsIds + '\'' +
                ", articleId=" + articleId +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", articlePackage=" + articlePackage +
                ", articlePackage__resolvedKey=" + articlePackage__resolvedKey +
                ", prices=" + prices +
                '}';
    }
}
