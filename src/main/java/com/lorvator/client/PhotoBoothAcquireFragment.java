/*
 * Builds a framed photo from a picture file and publishes it. The picture's path and page come
 * from the arguments set in newInstance. Once the activity exists, the theme's frame image is
 * fetched through Fresco and passed to processImage. That method crops the photo to a 640 square,
 * rotates it by its EXIF tag, draws the frame on top, saves a PNG, shows it and starts an upload.
 * The upload runs a PostPhotoTask when the user may post, or asks for login and retries in
 * onActivityResult. Background callbacks report back through the handler, and photoBoothFileUri
 * survives recreation so a finished composite is shown again, not rebuilt.
 */
package com.lorvator.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.PostPhotoTask;
import com.lorvator.client.service.task.PostTask;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.common.executors.HandlerExecutorServiceImpl;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.nispok.snackbar.Snackbar;
import com.brasavan.android.restapp.Sharer;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Must be created through newInstance or with the same argument keys, because onActivityCreated
 * and processImage read the page and FILE_NAME from getArguments().
 */
public class PhotoBoothAcquireFragment extends Fragment {
    public static final String TAG = PhotoBoothAcquireFragment.class.getSimpleName();
    public static final String PHOTO_BOOTH_FILE_URI = "photoBoothFileUri";
    /**
     * Side length in pixels of the square composite, of the cropped photo and of the fallback text
     * bitmap.
     */
    public static final int TARGET_IMAGE_SIZE = 640;
    public static final String FILE_NAME = "FILE_NAME";

    private PrimaryLayoutHelper layoutHelper;

    private Activity activity;

    /**
     * Wall-clock milliseconds of the last login prompt from showLoginIfNeeded; 0 means never, so
     * the first check always passes.
     */
    public long lastLoginAttempt = 0;
    public AvailablePage page = null;
    /**
     * The three constants below are Message.what codes read by the handler, not visibility values
     * passed to a view.
     */
    public static final int PROGRESS_BAR_INVISIBLE = 0;
    public static final int PROGRESS_BAR_VISIBLE = 1;
    public static final int SNACK_BAR_MESSAGE = 2;
    private Toolbar toolbar;
    private MenuItem shareButton;
    private ProgressBar progressBar;
    /**
     * Source photo path, copied from the FILE_NAME argument each time processImage runs.
     */
    public String filename;
    public Bitmap originalImage;
    /**
     * Location of the saved composite; null until processImage writes it, and restored from saved
     * state to skip rebuilding.
     */
    private Uri photoBoothFileUri;
    /**
     * Path of the most recent name produced by getOutputMediaFile, shared by all instances because
     * it is static.
     */
    private static String lastGeneratedMediaName;
    private ArticlePackage articlePackage;

    /**
     * The image view is held weakly so that frame-loading and upload callbacks do not keep a
     * destroyed view alive; processImage checks for null before posting to it.
     */
    private WeakReference<ImageView> imageViewWeakReference;

    /**
     * Forwards media-update and sync-queue broadcasts to the layout helper. It is registered in
     * onActivityCreated and unregistered in onDestroyView, so the pair must stay balanced.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLayoutHelper() != null)
                getLayoutHelper().onBroadcastReceive(context, intent);
        }
    };

    /**
     * Keeps the host activity so that postImageOnServer can pass it to showLoginForResult.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photobooth_aquire,
                container, false);

        final ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();

        // The helper is built before the page is known; configureWithPage later sets its page and
        // arguments, and configureNavbar runs after that in onActivityCreated.
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) getActivity())
                .setEnableNavbar(false);

        rootView.setBackgroundColor(themeManager.getColor("photoboothAquiredPageBackgroundColor"));
        final Integer streamHeaderButtonIconColor = themeManager.getColor("streamHeaderButtonIconColor");

        // toolbar
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // overriding menu icons
        Drawable navigationDrawable = getResources().getDrawable(R.drawable.back);
        // SRC_IN keeps the icon's shape but paints it entirely in the theme color; the share icon
        // below gets the same tint.
        navigationDrawable.setColorFilter(streamHeaderButtonIconColor, PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(navigationDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.popPrimaryFragmentPage();
            }
        });
        toolbar.setTitleTextColor(streamHeaderButtonIconColor);

        // The share item is added in code and stays hidden until a composite is on screen, either
        // after processImage or after restoring a saved URI.
        shareButton = toolbar.getMenu().add("Share").setIcon(android.R.drawable.ic_menu_share).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM).setVisible(false);
        shareButton.getIcon().setColorFilter(streamHeaderButtonIconColor, PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewPhoto);
        imageViewWeakReference = new WeakReference<ImageView>(imageView);

        // Shares the drawable currently in the image view with the themed caption. Any exception
        // is caught, including a drawable that is not a BitmapDrawable or a cleared weak
        // reference, so a failed share only logs, shows a toast and reports.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                try {
                    String text = themeManager.getString("photoboothShareName", "#photo");
                    Sharer.share(getActivity(),
                            text,
                            null,
                            (BitmapDrawable) imageViewWeakReference.get().getDrawable());
                }
                catch (Exception e) {
                    Log.w(TAG, String.format("share error %s", e.getLocalizedMessage()));
                    Toast.makeText(getActivity(), "Sharing error", Toast.LENGTH_LONG).show();
                    BugSenseHandler.sendException(e);
                }

                return true;
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // A restored non-null URI means the composite already exists, so the spinner is hidden;
        // with no URI it spins until processing finishes.
        if (savedInstanceState != null) {
            photoBoothFileUri = savedInstanceState.getParcelable(PHOTO_BOOTH_FILE_URI);
            progressBar.setVisibility(photoBoothFileUri == null ? View.VISIBLE : View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Runs after onCreateView, so layoutHelper, the toolbar, the progress bar and the image
     * reference all exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AvailablePage page = null;
        // The local variable shadows the page field; configureWithPage stores it into the field,
        // which the toolbar title below and the upload code read.
        if ((page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE")) != null) {

            // Reattaches the deserialized page to the application's database session before its
            // data is used.
            page.__setDaoSession(LorvatorApplication.getSession());

            configureWithPage(page);
        }

        layoutHelper.configureNavbar();

        // Listens for the same media-update action that postImage broadcasts, as well as for
        // sync-queue updates.
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        final ThemeManager.ImageInfo imageInfo = ThemeManager.ImageInfo.configureWithThemeKey(ThemeManager.PhotoboothThemeKeys.FRAME_IMAGE.key);

        // Only a fresh start builds the composite. After a restore, the saved file is shown and
        // neither processing nor upload runs again.
        if (this.photoBoothFileUri == null) {
            progressBar.setVisibility(View.VISIBLE);

            ImageRequest imageRequest = ImageRequest.fromUri(imageInfo.imageUrl);

            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getActivity());

            // The subscriber runs on HandlerExecutorServiceImpl wrapping the handler, so its
            // callbacks, and the decoding in processImage, execute on the thread that owns the
            // handler.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    // will be null if image isn't loaded yet
                    CloseableReference<CloseableImage> result = dataSource.getResult();

                    // A null result means no image is ready yet; nothing happens and a later
                    // callback may deliver it.
                    if (result != null) {
                        try {
                            // You can use the bitmap in only limited ways
                            // The reference is closed once the bitmap has been used.
                            CloseableStaticBitmap closeableImage = (CloseableStaticBitmap) result.get();

                            // processImage draws this bitmap onto the composite before the finally
                            // block closes the reference, so the order keeps the pixels valid
                            // while they are read.
                            Bitmap loadedImage = closeableImage.getUnderlyingBitmap();
                            if (loadedImage != null) {
                                processImage(loadedImage);
                            }
                            else if (imageInfo.placeholderDrawable != null) {
                                // If the decoded bitmap is missing, the theme's placeholder is
                                // used as the frame; with neither one, the user only sees an error
                                // toast.
                                processImage(imageInfo.getPlaceholderBitmap());
                            }
                            else {
                                handleError();
                            }
                        } finally {
                            CloseableReference.closeSafely(result);
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    Bitmap placeholderImage;
                    // When fetching fails, the theme placeholder is the frame; without one, a
                    // transparent 640 square with the app name in blue is used, so a composite is
                    // still made.
                    if ((placeholderImage = imageInfo.getPlaceholderBitmap()) != null) {
                        processImage(placeholderImage);
                    }
                    else {
                        processImage(textAsBitmap(getString(R.string.app_name), 22f, Color.BLUE));
                    }
                }
            }, new HandlerExecutorServiceImpl(handler));
        }
        else {
            // The URI restored in onCreateView points at the PNG written earlier, so the view
            // loads it from disk.
            ImageView imageView = imageViewWeakReference.get();

            imageView.setImageURI(photoBoothFileUri);
            shareButton.setVisible(true);
            progressBar.setVisibility(View.INVISIBLE);
        }

        final Integer toolbarBackgroundColor = LorvatorApplication.getInstance().getThemeManager().getColor("photoboothAquiredToolbarBackgroundColor");

        // Depends on configureWithPage having set this.page from the arguments above.
        String completionMessageTitle = (String) this.page.getComponentDataObject("photoboothacquire", "completionPopupTitle");

        toolbar.setTitle(completionMessageTitle);
        toolbar.setBackgroundColor(toolbarBackgroundColor);
    }

    /**
     * Draws the text near the bottom-right corner of a transparent 640 square. Both margins equal
     * the rounded ascent, so the text's right edge sits that far from the right side and its
     * baseline that far from the bottom.
     */
    Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // Adding 0.5 before the int cast rounds the positive ascent; for example, an ascent of
        // -20.6 gives 21.1, which becomes 21.
        float baseline = (int) (-paint.ascent() + 0.5f); // round
        Bitmap image = Bitmap.createBitmap(TARGET_IMAGE_SIZE, TARGET_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // For text 200 wide with baseline 21, x is 640 - 200 - 21 = 419 and y is 640 - 21 = 619.
        canvas.drawText(text, TARGET_IMAGE_SIZE - paint.measureText(text) - baseline, TARGET_IMAGE_SIZE - baseline, paint);
        return image;
    }

    /**
     * Builds the composite from the photo in the FILE_NAME argument with loadedImage as the
     * overlay, then saves it and uploads it. It runs on the handler's thread through the Fresco
     * executor, so view changes are posted to the image view.
     */
    void processImage(Bitmap loadedImage) {

        filename = getArguments().getString(FILE_NAME);

        float degrees = 0;


        // A failed EXIF read only logs the error, and the photo then stays unrotated at 0 degrees.
        try {
            ExifInterface exif = new ExifInterface(filename);

            // We only recognize a subset of orientation tag values.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {

                // Only the 90 and 270 tags set a rotation; 180, flips and undefined leave it at 0.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90.0f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270.0f;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Target dimensions of the image
        final int targetW = TARGET_IMAGE_SIZE;
        final int targetH = TARGET_IMAGE_SIZE;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // scale can be chosen before a full decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.filename, bmOptions);
        final int photoW = bmOptions.outWidth;
        final int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The scale uses integer division: a 3264 x 2448 photo gives max(5, 3) = 5. The decoder
        // treats this as a subsampling hint, so the result stays roughly at or above 640 on its
        // shorter side.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        originalImage = BitmapFactory.decodeFile(filename, bmOptions);

        // Center-crops and scales to exactly 640 x 640, recycling the larger decoded bitmap so
        // that only the square is kept.
        originalImage = ThumbnailUtils.extractThumbnail(originalImage, TARGET_IMAGE_SIZE, TARGET_IMAGE_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        Matrix matrix = new Matrix();

        // Rotating about the center keeps the square in place, so the 640 region taken from it
        // below stays the whole image.
        matrix.preRotate(degrees, originalImage.getWidth() / 2, originalImage.getHeight() / 2);

        // create a bitmap object
        final Bitmap overlay = Bitmap.createBitmap(originalImage, 0, 0, TARGET_IMAGE_SIZE, TARGET_IMAGE_SIZE,
                matrix, false);

        // The canvas draws onto the rotated photo, so the frame ends up on top at the origin with
        // the photo showing through its transparent parts.
        Canvas canvas = new Canvas(overlay);

        canvas.drawBitmap(loadedImage, 0f, 0f, null);

        final ImageView imageView = imageViewWeakReference.get();
        if (imageView != null) {
            // The view is changed on the view's own thread through post; the share item becomes
            // visible together with the image.
            imageView.post(new Runnable() {

                @Override
                public void run() {
                    imageView.setImageBitmap(overlay);
                    shareButton.setVisible(true);
                }
            });
        }

        // This call also creates the Pictures/Photobooth directory if needed and updates
        // lastGeneratedMediaName, and the URI is then replaced by the file actually written below.
        photoBoothFileUri = getOutputMediaFileUri();

        // save image
        FileOutputStream fos = null;
        try {
            // For example, "/dcim/IMG_1.jpg" becomes "/dcim/Photobooth_1.png", which puts the PNG
            // next to the source. The patterns are regular expressions.
            String compositeName = filename.replaceFirst("IMG", "Photobooth").replaceFirst(".jpg", "."+Bitmap.CompressFormat.PNG.toString().toLowerCase());
            // When neither matches, the extension is appended so the source photo is kept.
            if (compositeName.equals(filename)) {
                compositeName = filename + "." + Bitmap.CompressFormat.PNG.toString().toLowerCase();
            }
            File file = new File(compositeName);
            photoBoothFileUri = Uri.fromFile(file);

            fos = new FileOutputStream(file);

            // PNG is lossless, so the quality value 90 has no effect on the output.
            overlay.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            handleError();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The upload runs only when saving succeeded above. It sends the path photoBoothFileUri
        // holds.
        postImageOnServer();
    }

    /**
     * Saving the URI, even when null, is how onCreateView and onActivityCreated tell a finished
     * composite from one still to be built.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(PHOTO_BOOTH_FILE_URI, photoBoothFileUri);

        super.onSaveInstanceState(outState);
    }

    /**
     * Must run before the title is set and before any upload, because both read this.page; it also
     * gives the layout helper the same page and arguments.
     */
    public void configureWithPage(AvailablePage page) {
        this.page = page;

        this.layoutHelper.page = this.page;

        this.layoutHelper.setArguments(this.getArguments());
    }

    public PrimaryLayoutHelper getLayoutHelper() {
        return this.layoutHelper;
    }

    /**
     * Shows a toast from whichever thread calls it, including the Fresco callback thread in
     * processImage.
     */
    public void handleError() {
        Toast.makeText(getActivity(), "Unable to process photo", Toast.LENGTH_SHORT).show();
    }

    /**
     * Records the composite as a pending local article and asks the application to upload pending
     * items. It relies on initArticlePackage having built articlePackage.
     */
    public void postImage(String compositeFilename) {
        initArticlePackage("template_post_image");
        articlePackage.setPostPicture(compositeFilename);
        // The composite is decoded again only to store its pixel height and width on the article.
        Bitmap composite = BitmapFactory.decodeFile(compositeFilename);
        articlePackage.setPostPictureHeight(composite.getHeight());
        articlePackage.setPostPictureWidth(composite.getWidth());
        // The article is saved before the broadcast so that receivers of the media update see the
        // new record.
        SoiDataSyncManager.getInstance().getSession().update(articlePackage);

        // Receivers such as this fragment's own mMessageReceiver get the client code and a sync
        // flag.
        Intent i = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
        i.putExtra("com.lorvator.PARAM_CLIENT_CODE", LorvatorApplication.getInstance().getOuterClientCode());
        i.putExtra("com.lorvator.PARAM_ACTION_SYNC", true);
        LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(i);

        LorvatorApplication.getInstance().uploadPending();
    }

    /**
     * Returns true only when it actually opened LoginActivity. The prompt is limited to once every
     * three hours, 3600 * 3 = 10800 seconds, and each prompt or disabled-login toast resets the
     * timer.
     */
    public boolean showLoginIfNeeded() {
        boolean result = false;

        if (!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
            if ((System.currentTimeMillis() - lastLoginAttempt)/1000 > 3600*3) {
                lastLoginAttempt = System.currentTimeMillis();

                // When the environment flag disable_login is set, the user gets a toast and no
                // login screen, and the method returns false.
                if (SoiApplicationEnv.getInstance().getBoolean("disable_login", false)) {
                    Toast.makeText(getActivity(), "Login disabled. Not logged in", Toast.LENGTH_SHORT).show();
                }
                else {
                    LorvatorApplication.trackBreadcrumb("LorvatorApplication:showLogin()");

                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), LoginActivity.LOGIN_REQUEST_CODE);

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Uploads the saved composite when the user may post; otherwise it asks for login, and
     * onActivityResult calls this method again after a successful LoginActivity result.
     */
    private void postImageOnServer() {

        if(LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
            LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();

            // Both callbacks only send messages, so the progress bar and snackbar change on the
            // handler's thread and never on the task's thread.
            PostTask t = new PostPhotoTask() {

                @Override
                public void onSuccess() {
                    if (handler != null){
                        handler.sendMessage(handler.obtainMessage(PROGRESS_BAR_INVISIBLE));
                    }

                    if (handler != null){
                        String completionMessage = (String) page.getComponentDataObject("photoboothacquire", "completionPopupMessage");
                        handler.sendMessage(handler.obtainMessage(SNACK_BAR_MESSAGE, completionMessage));
                    }
                }

                @Override
                public void onError() {
                    if (handler != null){
                        handler.sendMessage(handler.obtainMessage(PROGRESS_BAR_INVISIBLE));
                    }

                    if (handler != null){
                        handler.sendMessage(handler.obtainMessage(SNACK_BAR_MESSAGE, "Upload image finish with error"));
                    }
                }
            };

            // The task needs the user token, the active campaign's token, the composite's file
            // path, the page's media filter and the themed caption, which is empty when the theme
            // has none.
            t.setReqAbFbUserToken(user.getUserToken());
            t.setReqAbCampaignToken(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
            t.setReqFilename(photoBoothFileUri.getPath());
            t.setReqMediaFilter(page.getMediaFilter());
            String caption = LorvatorApplication.getInstance().getThemeManager().getString("photoboothShareName", "");
            t.setReqDescription(caption);

            // The task is queued on the shared sync manager rather than run here, so completion
            // arrives later through onSuccess or onError.
            SoiDataSyncManager.getInstance().enqueueDownload(t);
        } else {
            // Passes the activity stored in onAttach.
            LorvatorApplication.getInstance().showLoginForResult(this.activity, false);
        }
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper; it serves
     * both the Fresco executor and the upload callbacks. The switch ignores unknown message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                // SNACK_BAR_MESSAGE expects a String in msg.obj.
                case PROGRESS_BAR_VISIBLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case PROGRESS_BAR_INVISIBLE:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case SNACK_BAR_MESSAGE:
                    showSnackbarMessage((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Shows the message with the snackbar library's default styling.
     */
    private void showSnackbarMessage(String message) {
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();

        Snackbar.with(getActivity())
                .text(message)
                .show(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request code with RESULT_OK retries the upload; cancel or other codes
        // leave the composite saved but not posted.
        if (requestCode == LoginActivity.LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                postImageOnServer();
            }
        }
    }

    /**
     * Returns null when getOutputMediaFile cannot create its directory.
     */
    private static Uri getOutputMediaFileUri(){
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds articlePackage from a JSON asset named after the template plus ".json", for example
     * template_post_image.json. The package is tied to the campaign with the current client code.
     * On an IOException it only logs and reports, and articlePackage is not replaced.
     */
    private void initArticlePackage(String template){
        try {
            String assetName = String.format("%s.json", template);
            Resources resources = getActivity().getResources();
            AssetManager assetManager = resources.getAssets();
            InputStream inputStream = assetManager.open(assetName);

            Gson gson = new Gson();
            Map jsonMap;
            try {
                jsonMap = gson.fromJson(new BufferedReader(
                        new InputStreamReader(inputStream)), LinkedTreeMap.class);
            } finally {
                inputStream.close();
            }

            CampaignPackage cp = CampaignPackage.campaignPackageWithClientCode(SoiDataSyncManager.getInstance().getSession(),
                LorvatorApplication.getInstance().getOuterClientCode());
            // The parsed map supplies the template fields, and the lines after it override the
            // text, target, status and metadata.
            articlePackage = ArticlePackage.createFromJson(SoiDataSyncManager.getInstance().getSession(), jsonMap, cp);
            articlePackage.setPostText(LorvatorApplication.getInstance().getThemeManager().getString("photoboothShareName", ""));
            articlePackage.setPostTextFull(LorvatorApplication.getInstance().getThemeManager().getString("photoboothShareName", ""));
            // The target wraps the page's media filter in double colons; for example, the filter
            // "booth" gives "::booth::".
            articlePackage.setTarget("::" + page.getMediaFilter() + "::");
            articlePackage.setLocalStatus("pending");
            articlePackage.setLastUpdated(new Date());
            // The posted time is the same Date object as lastUpdated, so both fields hold the same
            // instant.
            articlePackage.setMetaTimePosted(articlePackage.getLastUpdated());
            articlePackage.setMetaName("me");
        } catch (IOException e) {
            e.printStackTrace();
            BugSenseHandler.sendException(e);
        }
    }

    /**
     * Names a PNG in the public Pictures/Photobooth directory, creating it if absent, and returns
     * null if it cannot be created. The file itself is not created here.
     */
    private static File getOutputMediaFile() {
        File mediaFile = null;

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photobooth");

        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
                Log.d("Photobooth", "failed to create directory");

                return null;
            }
        }

        // The name changes only once per second, so two calls within the same second produce the
        // same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

        lastGeneratedMediaName = mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + "." + Bitmap.CompressFormat.PNG.toString().toLowerCase();

        mediaFile = new File(lastGeneratedMediaName);

        return mediaFile;
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the value from the first row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The page is stored as Serializable and the photo path as a string; the literal key
     * "FILE_NAME" matches the FILE_NAME constant read in processImage.
     */
    public static PhotoBoothAcquireFragment newInstance(AvailablePage page, String filename) {
        PhotoBoothAcquireFragment fragment = new PhotoBoothAcquireFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.lorvator.PARAM_PAGE", page);
        bundle.putString("FILE_NAME", filename);
        fragment.setArguments(bundle);
        return fragment;
    }
}
