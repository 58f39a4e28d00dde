/*
 * Central application object that wires up the app at launch and then serves as the shared access
 * point for data, codes and UI helpers. onCreate runs once and, in order, sets up the event bus,
 * the persistent install id, a background advertising-id lookup, crash reporting on debuggable
 * builds, two image libraries, coupon codes, theme, data sync, user and casting. Static state
 * holds the single instance and a lazily opened database session that every campaign and article
 * lookup goes through. Coupon codes set here drive client codes, campaign lookups, sync tasks and
 * pending uploads.
 */
package com.lorvator.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorvator.client.facebook.LorvatorFacebookUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.CampaignPackageSync;
import com.lorvator.client.service.task.PostPhotoTask;
import com.lorvator.client.service.task.PostTask;
import com.lorvator.service.migration.UpgradeHelper;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.ArticlePackageDao;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoMaster;
import com.lorvator.service.model.DaoSession;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brasavan.android.restapp.SoiApplication;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Handles global application configuration, session state and data management
 * Provides the core data access for the Soi library via a singleton
 *
 */
public class LorvatorApplication extends SoiApplication {


    private static final  String TAG = LorvatorApplication.class.getSimpleName();
    private  static final String UUID_PREFS_KEY = "UUID_PREFS_KEY";
    private static final boolean DEVELOPER_MODE = true;

    //----------------------------------------------------------------------------------------------
    // Static members


	private static LorvatorApplication sInstance;
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;
    private  static SQLiteDatabase db;
    private static DaoMaster.DevOpenHelper helper;


    //----------------------------------------------------------------------------------------------
    // Members

	private UserManager userManager;
	private ThemeManager themeManager;

    /**
     * One listener instance is shared with every caller of getImageLoadingListener.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Disk-only, RGB_565, exact-scale options built once in onCreate.
     */
    private DisplayImageOptions options;
    /**
     * Memory-and-disk options built once in onCreate.
     */
    private DisplayImageOptions poptions;
    private DisplayImageOptions soptions;
    /**
     * Outer code; client codes are derived from it by appending "cc".
     */
    private String parentCouponCode;
    /**
     * Inner code; when null, the inner getters fall back to the outer values.
     */
    private String childCouponCode;


    /**
     * Install-scoped id loaded or created in initUuId before anything else in onCreate uses it.
     */
    private String uUidString;

    /**
     * Written by a background task, so it is null until that lookup finishes, and stays null if it
     * fails.
     */
    private String gaid;



    /**
     * Null until setServerTimeOffset is called; getEffectiveServerTimeOffset substitutes a default
     * for null.
     */
    public  Long  serverTimeOffset;


	private EventBus eventBus;
	/**
	 * Seconds since the epoch, set each time syncAppAndAuthenticate runs; 0 means no sync has been
	 * started.
	 */
	public Long lastUpdate = 0l;


    /**
     * Set in onCreate from the package's FLAG_DEBUGGABLE bit; false until then or if the package
     * lookup fails.
     */
    private boolean isDebug;


    public boolean isSimulator(){
        return getEnv().getBoolean("enable_simulator", false);
    }

    /**
     * Whether the installed package is flagged as debuggable.
     * @return
     */
    public boolean isDebugBuild() {
        return isDebug;
    }


    private DefaultExecutorSupplier defaultExecutorSupplier;

    public ExecutorSupplier getExecutorSupplier(){
      return   defaultExecutorSupplier;
    }

    public String getUuidString() {
        return uUidString;
    }

    public String getGaid() {
        return gaid;
    }

    //----------------------------------------------------------------------------------------------
	// Initialization

	@Override
	public void onCreate() {
		super.onCreate();

		// Installs this bus as the process-wide default, and with subscriber exceptions not
		// rethrown a failing subscriber does not crash the poster.
		eventBus =  EventBus.builder().throwSubscriberException(false).installDefaultEventBus();

        long timeUuid = System.currentTimeMillis();
        // Done on the main thread before any other setup, so getUuidString is non-null once
        // onCreate has passed this point.
        initUuId();
        Log.v(TAG,TAG +" jj time of uuid generation timeUuid "+(System.currentTimeMillis()-timeUuid));

        // Fire-and-forget; nothing later in onCreate waits for the advertising id.
        retrieveGaidAsync();

        long time = System.currentTimeMillis();

        // Executor supplier with two background threads, exposed through getExecutorSupplier.
        defaultExecutorSupplier = new DefaultExecutorSupplier(2);



        Log.v(TAG, TAG+"  application on create " );


        // Must precede any getSession call below, because setupDaoSession opens the database
        // through getInstance().
        sInstance = this;
        SoiApplicationEnv.createInstance("prod.simulator", this);


        LorvatorFacebookUtils.sdkInitializeIfAllowed();
        LorvatorFacebookUtils.setLimitEventAndDataUsageIfAllowed(false);




        Log.v(TAG, TAG+" jj starting time fb sdk init "+(System.currentTimeMillis() - time) );
        time = System.currentTimeMillis();



        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Crash reporting is started only when this bit is set, so non-debuggable builds skip
            // it.
            isDebug = ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            if(isDebug) {
                String version = pInfo.versionName;

                BugSenseHandler.initAndStartSession(getApplicationContext(), "BUGSENSE_API_KEY");
                BugSenseHandler.addCrashExtraData("versionName", version);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        trackBreadcrumb("LorvatorApplication:onCreate()");
        Log.v(TAG, TAG+" jj starting time bug sense init "+(System.currentTimeMillis() - time) );
        time = System.currentTimeMillis();



        OkHttpClient okHttpClient = new OkHttpClient();

        // Fresco fetches over OkHttp with downsampling on, so large images are decoded at reduced
        // size.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, okHttpClient)

                .setDownsampleEnabled(true)

                .build();

        Fresco.initialize(this, config);

        Log.v(TAG, TAG+" jj starting time fresco init "+(System.currentTimeMillis() - time) );
        time = System.currentTimeMillis();



        if(!isSimulator()) {
            // Must run before getThemeManager, which looks up the outer campaign by
            // parentCouponCode; the theme manager is cached, so a null code here fixes the default
            // theme for the process.
            initialiseParentCouponCode();
        }


        if(!isSimulator()){
            getThemeManager();
        }

        // Disk-cached only; RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();


        poptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        // Must run after the option builders and before any ImageLoader display call, since
        // ImageLoader requires init first.
        initImageLoaders(getApplicationContext());




        Log.v(TAG, TAG+" jj starting time sim theme and uil init "+(System.currentTimeMillis() - time) );
        time = System.currentTimeMillis();


        // The sync manager receives the shared session, which is opened here on first use if not
        // yet open.
        SoiDataSyncManager.createInstance(getSession());
        getUserManager();




        Log.v(TAG, TAG+" jj starting time soi user init "+(System.currentTimeMillis() - time) );
        time = System.currentTimeMillis();

        // -- Set Options --
        String receiverAppId = getEnv().getReceiverAppId();
        // An empty or missing receiver id from the environment falls back to a fixed default id.
        if (TextUtils.isEmpty(receiverAppId)) {
            Log.v(TAG, TAG+" empty receiver app id. Using default");
            receiverAppId = "CC1AD845";
        }else{
            Log.v(TAG, TAG+" jj receiverAppId "+receiverAppId);
        }
        // -- Notification Options --
        CastConfiguration options = new CastConfiguration.Builder(receiverAppId)
                .enableAutoReconnect()
                .enableCaptionManagement()
                .enableDebug()
                .enableLockScreen()
                .enableNotification()
                .enableWifiReconnection()
                .setCastControllerImmersive(true)
                .setLaunchOptions(false, Locale.getDefault())
                .setNextPrevVisibilityPolicy(
                        CastConfiguration.NEXT_PREV_VISIBILITY_POLICY_ALWAYS)
                .addNotificationAction(
                        CastConfiguration.NOTIFICATION_ACTION_REWIND, true)
                .addNotificationAction(
                        CastConfiguration.NOTIFICATION_ACTION_PLAY_PAUSE, true)
                .addNotificationAction(
                        CastConfiguration.NOTIFICATION_ACTION_DISCONNECT, true)
                .setForwardStep(10).build();
           // Cast manager is initialised last, after the environment has supplied the receiver id.
           VideoCastManager.initialize(this, options);

        Log.v(TAG, TAG+" jj starting time cast init "+(System.currentTimeMillis() - time) );

    }




    /**
     * Runs the advertising-id lookup on a background thread, since the Play services call blocks
     * and cannot run on the main thread.
     */
    private void retrieveGaidAsync(){
       AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
              long timeIdInfo = System.currentTimeMillis();
                Log.v(TAG,"jj get advertisement id info doInBackground "+new Date());
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                timeIdInfo = (System.currentTimeMillis() -timeIdInfo);
                // Any of the three caught failures leaves idInfo null, so gaid is set to null.
                gaid = idInfo != null ? idInfo.getId() : null;
                Log.v(TAG,"jj time for get advertisement id info is "+timeIdInfo+" idInfo "+gaid);
                return null;
            }


            @Override
            protected void onPostExecute(Void s) {

            }
        };

        task.execute();

    }

    /**
     * Returns the same id on every launch by persisting the first random UUID in private
     * preferences; clearing app data produces a new one.
     */
    private void initUuId() {
        SharedPreferences prefs = getSharedPreferences(UUID_PREFS_KEY, Context.MODE_PRIVATE);

        if(prefs.contains(UUID_PREFS_KEY)) {
              uUidString = prefs.getString(UUID_PREFS_KEY, null);
        }else{
             UUID uUid = UUID.randomUUID();
             uUidString = uUid.toString();
             // apply writes asynchronously, but the in-memory value is already set for this run.
             prefs.edit().putString(UUID_PREFS_KEY,uUidString).apply();
         }


        Log.v(TAG,TAG+" uUid is "+uUidString);

    }


    /**
     * Logs disk and network access on the calling thread, and kills the process on leaked SQLite
     * or closable objects.
     */
    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                                           .detectDiskReads()
                                           .detectDiskWrites()
                                           .detectNetwork()   // or .detectAll() for all detectable problems
                                           .penaltyLog()
                                           .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
             .detectLeakedSqlLiteObjects()
             .detectLeakedClosableObjects()
             .penaltyLog()
             .penaltyDeath()
             .build());
    }





	/**
	 * Queues a campaign download for the outer client code, attaching the user token only when the
	 * user has a role set.
	 */
	public void syncAppAndAuthenticate() {
        // Recorded in whole seconds; for example 1,700,000,123,456 ms becomes 1,700,000,123.
        lastUpdate = System.currentTimeMillis()/1000;
        CampaignPackageSync task = new CampaignPackageSync() {

        };

            // Null when no outer coupon code is set, since the client code is derived from it.
            String clientCode = getOuterClientCode();

            task.setClientCode(clientCode);

        if(!getInstance().getUserManager().getLorvatorUser().isRoleUnset()) {
            task.setHasUserToken(getInstance().getUserManager().getLorvatorUser().getUserToken());
        }

        SoiDataSyncManager.getInstance().enqueueDownload(task);

    }




    /**
     * Queues a file-based campaign load only when no campaign for the outer coupon code is stored
     * locally yet.
     */
    public void fileLoad(){
        trackBreadcrumb("LorvatorApplication:fileLoad()");


        if (getActiveOuterCampaignPackage()==null){

            CampaignPackageSync ftask = new CampaignPackageSync();

            ftask.setClientCode(getOuterClientCode());
            ftask.setUseFile(true);
            SoiDataSyncManager.getInstance().enqueueDownload(ftask);

        }



    }



	/**
	 * Created lazily and kept for the life of the application object.
	 */
	public UserManager getUserManager() {
		if (userManager == null) {
			this.userManager = new UserManager();
		}
		return userManager;
	}

    /**
     *
     * In the case that we are connected to an inner coupon code or client code
     * return the outerCouponCode
     *
     * @return String the outerCampaign Code
     */
    public String getOuterCouponCode(){
       return parentCouponCode;
    }


    /**
     * Returns the inner coupon code, or the outer one when no inner code is set.
     * @return String the inner coupon code.
     */
    public String getInnerCouponCode(){
            return  (childCouponCode != null) ? childCouponCode : parentCouponCode;
    }


    public String getInnerClientCode(){


       // For example child "abc" gives "abccc"; with no child the parent client code is used,
       // which may be null.
       return (childCouponCode != null) ? String.format("%scc",childCouponCode) : getParentClientCode() ;
    }


    public String getOuterClientCode(){
        return getParentClientCode();
    }


    public String getParentClientCode(){

        // Parent "xyz" gives "xyzcc"; a null parent gives null rather than "nullcc".
        return (parentCouponCode != null) ? String.format("%scc",parentCouponCode) : null ;
    }



    public ImageLoadingListener getImageLoadingListener(){
        return animateFirstListener;
    }

    /**
     * Returns an unbuilt builder so callers can add settings; images are stretched to the exact
     * target size and never kept in memory.
     */
    public DisplayImageOptions.Builder getScalableImageOptions(Boolean cacheOnDisc){
        return  new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(cacheOnDisc)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
    }




    public DisplayImageOptions getImageLoaderOptions(){
        return options;
    }

    public DisplayImageOptions  getLorvatorImageLoaderOptions(){
        return  poptions ;
    }


    /**
     * New builder per call with the same settings as poptions, for callers that need to customise
     * further.
     */
    public DisplayImageOptions.Builder getLorvatorImageLoaderOptionsBuilder(){
        return  new DisplayImageOptions.Builder()
                              .cacheInMemory(true)
                              .cacheOnDisk(true)
                              .displayer(new SimpleBitmapDisplayer());
    }



	/**
	 * Looks up by the outer coupon code in the shared session; result may be null when nothing
	 * matches.
	 */
	public CampaignPackage getActiveOuterCampaignPackage() {
        // The campaignID to load from the campaignManager
        return CampaignPackage.findCampaignWithCouponCode(getOuterCouponCode(), getSession());
	}


    /**
     * Uses the inner code, which falls back to the outer code when no child code is set.
     */
    public CampaignPackage getActiveInnerCampaignPackage(){
        return CampaignPackage.findCampaignWithCouponCode(getInnerCouponCode(), getSession());
    }




	/**
	 * Configures the global ImageLoader with an unlimited disk cache in a private app directory,
	 * MD5 file names and newest-first loading.
	 */
	private void initImageLoaders(Context context) {
		File cacheDir = getDir("airbeemcache", Context.MODE_PRIVATE);



		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheExtraOptions(480, 320, null).build();

		ImageLoader.getInstance().init(config);

	}

	public String urlForPage(AvailablePage page) {
		// A null page gives null; otherwise the page's remote id as text.
		String id = page==null? null : String.format("%s",page.getRemoteId());
		return id;
	}

    /**
     * Builds "<pageId>/article/detail/<articleKey>"; for page id 12 and article key 7 this is
     * "12/article/detail/7". Returns null when parentPage is null.
     */
    public String urlForArticleDetail(AvailablePage parentPage, ArticlePackage ap) {
        if (parentPage == null) {
            return null;
        }
        String pageId = urlForPage(parentPage);
               pageId = String.format("%s/article/detail/%s",pageId,ap.getRemotePrimaryKey());
        return pageId;
    }

	/**
	 * Built once: with the outer campaign's theme if one is stored, otherwise with defaults; later
	 * campaign changes do not rebuild it.
	 */
	public ThemeManager getThemeManager(){
        if (themeManager == null){
            if(getActiveOuterCampaignPackage()==null)
                themeManager = new ThemeManager();
            else
                themeManager = new ThemeManager(getActiveOuterCampaignPackage());
        }

        return themeManager;
    }


    /**
     * Strips everything from the first "cc" on and stores the rest as the outer coupon code, so
     * "summer24cc" becomes "summer24"; a code without "cc" is stored unchanged. clientCode must
     * not be null.
     */
    public  void setClientCode(String clientCode) {
      trackBreadcrumb("LorvatorApplication:setClientCode()");
        String parsedCouponCode = clientCode ;
        if(clientCode.indexOf("cc") !=-1)
             parsedCouponCode= clientCode.substring(0,clientCode.indexOf("cc"));

           BugSenseHandler.addCrashExtraData("clientCode", clientCode);
           setCouponCode(parsedCouponCode);

    }

    /**
     * Sets only the outer code; the inner code is left as it was.
     */
    public void setCouponCode(String couponCode) {
        trackBreadcrumb("LorvatorApplication:setCouponCode()");
        BugSenseHandler.addCrashExtraData("couponCode", couponCode);
        this.parentCouponCode = couponCode;
    }


    public Long  getServerTimeOffset(){
        return  serverTimeOffset;
    }


    /****
     *
     * Generate an effective server time offset: the known offset plus 30 when it exceeds 30,
     * otherwise 60.
     *
     * @return
     */
    public Long  getEffectiveServerTimeOffset(){

        // Null or 30 and below give 60; above 30 adds 30, so 45 gives 75.
        return (getServerTimeOffset()==null) ? 60l :  getServerTimeOffset() > 30 ? getServerTimeOffset()+30 : 60l;
    }


    public void setServerTimeOffset(Long offset){
         this.serverTimeOffset = offset;
    }


    /**
     * Current time plus the effective offset, with the offset added directly to the millisecond
     * clock value.
     */
    public Date getMinimumArticleDate(){
        Calendar cal = Calendar.getInstance();
          cal.setTimeInMillis(System.currentTimeMillis() + getEffectiveServerTimeOffset());
        Date date = cal.getTime();
        return date;
    }


    /**
     * Returns an already-set outer code unchanged; otherwise seeds it from the stored "couponCode"
     * preference, then lets a configured client code override it.
     */
    public  String initialiseParentCouponCode(){

        trackBreadcrumb("LorvatorApplication:initialiseParentCouponCode()");

        if(this.parentCouponCode != null){
            return this.parentCouponCode ;
        }

        String couponCode = getUserPreferenceString("couponCode",null);
        String clientCode = getEnv().getString("clientCode");

        Log.v(TAG,TAG +" jj initialiseParentCouponCode couponCode "+couponCode+" clientCode "+clientCode);


        if(couponCode != null){
              this.parentCouponCode = couponCode;
        }

        // Runs after the preference, so with both present the code parsed from the environment
        // client code wins.
        if (clientCode != null ) {
            setClientCode(clientCode);

        }

        return this.parentCouponCode;


    }

	/**
	 * Screen width minus the primary margin on both sides; a 1080 px screen with a 16 px margin
	 * gives 1048.
	 */
	public int getListWidth() {
		int borders = getResources().getDimensionPixelSize(R.dimen.ab_margin_primary) * 2;
		int listWidth = getResources().getDisplayMetrics().widthPixels - borders;


		return listWidth;
	}


	public void showLogin(Activity parent) {

        // Blocked when login is disabled or COPPA compliance is on; either case only shows a
        // toast.
        if(!getEnv().getBoolean("disable_login",false) && !getEnv().isCoppaCompliance() ) {

            trackBreadcrumb("LorvatorApplication:showLogin()");

          Intent intent =  new Intent(getApplicationContext(), LoginActivity.class);
          parent.startActivity(intent);

        }else{
            Toast.makeText(getApplicationContext(), "Login disabled. Not logged in",
                                Toast.LENGTH_SHORT).show();
        }

	}

    /**
     * Unlike showLogin, only the disable_login flag blocks this; COPPA is not checked.
     */
    public void showLoginForResult(Activity parent, boolean isRequiredStep) {

           if(getEnv().getBoolean("disable_login",false)) {

             Toast.makeText(getApplicationContext(), "Login disabled. Not logged in",
                                Toast.LENGTH_SHORT).show();

           }else {
               trackBreadcrumb("LorvatorApplication:showLogin()");

               Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
               // Passed as 1 or 0 rather than a boolean.
               intent.putExtra("isCloseEnabled", isRequiredStep ? 1 : 0);
               parent.startActivityForResult(intent, LoginActivity.LOGIN_REQUEST_CODE);

           }

    }

	public void showVideoUrl(String url, Context ctx) {
	}



    /**
     * Queues photo uploads for this user's articles in the outer campaign whose local status is
     * "pending"; does nothing unless social interaction is permitted.
     */
    public void uploadPending(){

        if(getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()){
            Log.i(TAG, "upload pending");
            QueryBuilder<ArticlePackage> qb = getSession().getArticlePackageDao().queryBuilder();
            qb.where(ArticlePackageDao.Properties.CampaignPackageId.eq(getInstance().getActiveOuterCampaignPackage().getId()),
                  ArticlePackageDao.Properties.LocalStatus.eq("pending"));
            // Lazy uncached list loads each entity from the cursor on access, so it must be closed
            // after the loop.
            LazyList<ArticlePackage> list = qb.build().listLazyUncached();

            LorvatorUser user = getInstance().getUserManager().getLorvatorUser();


            PostTask task =null;

            for (int i = 0; i < list.size(); i++) {
                trackBreadcrumb("LorvatorApplication:uploadPending() <NN>");

                // Only articles with a picture and no video link become photo uploads; all others
                // are skipped.
                if(list.get(i).getPostPicture()!=null&&list.get(i).getPostVideoLink()==null){
                     task = new PostPhotoTask();
                    task.setReqFilename(list.get(i).getPostPicture());
                }else{
                    continue;
                }


                if(list.get(i).getPostText() != null)
                    task.setReqDescription(list.get(i).getPostText());


                 task.setReqAbFbUserToken(user.getUserToken());
                 task.setReqAbCampaignToken(getInstance().getActiveOuterCampaignPackage().getToken());
                 // Colons are removed from the target, so "a:b" becomes "ab".
                 task.setReqMediaFilter(list.get(i).getTarget().replaceAll(":",""));
                 task.setArticlePackage(list.get(i));



                SoiDataSyncManager.getInstance().enqueueDownload(task);

            }
            // Closes the cursor behind the lazy list.
            list.close();


        }

    }



    /**
     * Records a named step in the crash-reporting trail.
     */
    public static void trackBreadcrumb(String event){
        BugSenseHandler.leaveBreadcrumb(event);
    }



    /**
     * Opens the "notes-db2" database through the upgrade helper and builds the one shared session;
     * depends on getInstance() being set.
     */
    private static void setupDaoSession() {
        trackBreadcrumb("LorvatorApplication:setupDaoSessions()");
         DaoMaster.OpenHelper helper = new UpgradeHelper(LorvatorApplication.getInstance(), "notes-db2", null);
	     db = helper.getWritableDatabase();
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(new StandardDatabase(db));
        daoSession = daoMaster.newSession();


    }



    /**
     * Opens the database on first call; later calls return the same session.
     */
    public static DaoSession getSession() {
        if (daoSession == null)
            setupDaoSession();

        return daoSession;
    }

    /**
     * Shares lazy setup with getSession, so either call opens both.
     */
    public static SQLiteDatabase getDb(){
        if(db ==null)
            setupDaoSession();
        return db;
    }


	/**
	 * Null until onCreate has run.
	 */
	public static LorvatorApplication getInstance() {
		return sInstance;
	}

    /**
     * Copies the database file to external storage under a name with the package, hour, minute and
     * date; any error is logged and swallowed.
     */
    public void copyDbFromInternal() {

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "/data/" + getPackageName()
                        + "/databases/notes-db2";

                GregorianCalendar gc = new GregorianCalendar();
                int h = gc.get(Calendar.HOUR_OF_DAY);
                int m = gc.get(Calendar.MINUTE);
                // Calendar.MONTH is zero-based, so January appears as 0.
                String datet = "_" + gc.get(Calendar.YEAR) + "_" + gc.get(Calendar.MONTH) + "_" + gc.get(Calendar.DAY_OF_MONTH);

                String backupDBPath = "air_notes-db2_" + getPackageName() + "_" + h + "_" + m + "_date_" + datet + ".sqlite";



                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // A missing database file means nothing is copied and nothing is logged.
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                Log.v(TAG,TAG+" jj k database's succesfully been written to "+backupDB.getAbsolutePath()   );
                }
            }else{
                Log.w(TAG,TAG + " jj database's not been written due access to storage denied." );
            }
        } catch (Exception e) {
            Log.w("Settings Backup", e);
            e.printStackTrace();

        }

    }
}
