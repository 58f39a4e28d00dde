/*
 * Shows the photo booth landing screen: a themed camera button, a button that opens a related
 * gallery page, a terms button and an optional background image. onActivityCreated reads the page
 * from the arguments and looks up its gallery child through configureWithPage. It then styles the
 * views from the theme manager and wires the click handlers. openCamera creates a timestamped file
 * and asks the camera to write there; onActivityResult decodes that file and hands a thumbnail to
 * PhotoBoothAcquireFragment. The pending photo path lives in filename, which is saved in instance
 * state so it survives recreation while the camera is open.
 */
package com.lorvator.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.AvailablePageDao;
import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PhotoBoothLandingFragment extends Fragment {
    private static final String TAG = PhotoBoothLandingFragment.class.getSimpleName();
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static String lastGeneratedMediaName;
    /**
     * Output URI handed to the camera in openCamera; null when the image file could not be
     * created.
     */
    private Uri fileUri;
    /**
     * Path of the photo being captured. openCamera sets it before launching the camera,
     * onSaveInstanceState stores it, and onActivityResult reads it to decode the image.
     */
    public String filename;
    private PrimaryLayoutHelper layoutHelper;
	public AvailablePage page = null;
    /**
     * Child page of page in the active campaign package, found in configureWithPage; null when
     * there is none, in which case the gallery button does nothing.
     */
    public AvailablePage galleryPage = null;
    /**
     * Time in milliseconds of the last login prompt; starting at 0 means the first click by a user
     * without social permission always prompts.
     */
    public long lastLoginAttempt = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photobooth_landing, container, false);
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity)getActivity())
            .setEnableNavbar(true);
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the pending photo path so that a camera result arriving after the fragment is
        // recreated can still find the captured file.
        if (savedInstanceState != null)
            filename = savedInstanceState.getString("com.lorvator.STATE_FILENAME");

        // This local page shadows the field; configureWithPage is what stores it on the fragment.
        AvailablePage page = (AvailablePage)getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // Reattaches the application DAO session to the deserialized page before it is queried
            // or passed on.
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
        }

        LorvatorApplication.trackBreadcrumb("PhotoBoothLandingFragment:onActivityCreated() " + (page != null ? page.getRemoteId() : "null page"));

        layoutHelper.configureNavbar();
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        // Registered here and unregistered in onDestroyView, so broadcasts reach the layout helper
        // only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        getView().setBackgroundColor((LorvatorApplication.getInstance().getThemeManager().getColor("photoboothLandingPageBackgroundColor")));

        // The image-load callbacks hold the button weakly and check get() for null, so a load that
        // finishes after the view is gone is skipped.
        final WeakReference<Button> button = new WeakReference<Button>((Button)getView().findViewById(R.id.buttonAquire));
        final ThemeManager.ImageInfo info = ThemeManager.ImageInfo.configureWithThemeKey("photoboothSelectCameraImage");
        LorvatorApplication.getInstance().getThemeManager().loadImage(info, LorvatorApplication.getInstance().getLorvatorImageLoaderOptionsBuilder(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    if (button.get() != null) {
                        if (loadedImage != null) {
                            Drawable d = new BitmapDrawable(getResources(), loadedImage);
                            button.get().setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    BugSenseHandler.sendException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    // Falls back to the theme's placeholder only when the image info carries one.
                    if (info.placeholderDrawable != null  &&  button.get() != null) {
                        Drawable d = new BitmapDrawable(getResources(), info.getPlaceholderBitmap());
                        button.get().setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    BugSenseHandler.sendException(e);
                }
            }
        });

        // The layout's button background must be a GradientDrawable, otherwise this cast throws.
        GradientDrawable background = (GradientDrawable)button.get().getBackground();
        background.setColor(LorvatorApplication.getInstance().getThemeManager().getColor("photoboothSelectCameraBackgroundColor"));

        button.get().setText(LorvatorApplication.getInstance().getThemeManager().getString("photoboothSelectCameraName", "Take Photo"));
        button.get().setTextColor((LorvatorApplication.getInstance().getThemeManager().getColor("photoboothSelectCameraNameColor")));
        button.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without social permission are sent to login, at most once every three hours
                if (LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted() == false) {
                    Date d = new Date();
                    // Elapsed seconds must exceed 10800 (three hours). For example, a second click
                    // two hours after a prompt gives 7200, so it skips the login and continues to
                    // the agreement check and the camera.
                    if (((d.getTime() - lastLoginAttempt) / 1000) > (3600 * 3)) {
                        lastLoginAttempt = d.getTime();

                        LorvatorApplication.getInstance().showLogin(PhotoBoothLandingFragment.this.getActivity());
                        // Showing the login consumes the click; the camera is not opened.
                        return;
                    }
                }

                boolean photoboothPopupAgreementEnabled = LorvatorApplication.getInstance().getThemeManager().getBoolean("photoboothPopupAgreementEnabled", false);
                boolean photoboothAlertShown = LorvatorApplication.getInstance().getUserPreferenceBool("photoboothAlertShown", false);

                // The agreement is asked only while the theme enables it and the user has not yet
                // accepted; declining stores nothing, so the next click asks again.
                if (photoboothPopupAgreementEnabled  &&  photoboothAlertShown == false) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Terms")
                            .setMessage(LorvatorApplication.getInstance().getThemeManager().getString("photoboothPopupAgreementName", "Do you accept the terms?"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Recorded before opening the camera so the dialog is not
                                    // shown on later clicks.
                                    LorvatorApplication.getInstance().putUserPreference("photoboothAlertShown", true);
                                    openCamera();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else
                    openCamera();
            }
        });

        final WeakReference<Button> button2 = new WeakReference<Button>((Button)getView().findViewById(R.id.buttonGallery));
        final ThemeManager.ImageInfo info2 = ThemeManager.ImageInfo.configureWithThemeKey("photoboothSelectGalleryImage");
        LorvatorApplication.getInstance().getThemeManager().loadImage(info2, LorvatorApplication.getInstance().getLorvatorImageLoaderOptionsBuilder(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    if (button2.get() != null) {
                        if (loadedImage != null) {
                            Drawable d = new BitmapDrawable(getResources(), loadedImage);
                            button2.get().setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    BugSenseHandler.sendException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    if (info2.placeholderDrawable != null  &&  button2.get() != null) {
                        Drawable d = new BitmapDrawable(getResources(), info2.getPlaceholderBitmap());
                        button2.get().setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    BugSenseHandler.sendException(e);
                }
            }
        });

        background = (GradientDrawable)button2.get().getBackground();
        background.setColor(LorvatorApplication.getInstance().getThemeManager().getColor("photoboothSelectGalleryBackgroundColor"));

        button2.get().setText(LorvatorApplication.getInstance().getThemeManager().getString("photoboothSelectGalleryName", "Gallery"));
        button2.get().setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("photoboothSelectGalleryNameColor"));
        button2.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        Button buttonTerms = (Button)getView().findViewById(R.id.buttonTerms);
        buttonTerms.setText(LorvatorApplication.getInstance().getThemeManager().getString("photoboothTermsName", "Terms"));
        buttonTerms.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("photoboothTermsNameColor", Color.BLACK));
        buttonTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoBoothTermsFragment f = new PhotoBoothTermsFragment();
                Bundle b = new Bundle();
                // The terms screen gets the gallery page, not this fragment's page, as its
                // argument; it may be null.
                b.putSerializable("com.lorvator.PARAM_PAGE", galleryPage);
                ((MainActivity)getActivity()).selectPrimaryFragmentPage(b, f, "photoboothTerms", false, false);
            }
        });

        ImageView iv = (ImageView)getView().findViewById(R.id.imageViewBackground);
        String photoboothLandingPageBackgroundImageUrl = LorvatorApplication.getInstance().getThemeManager().getImageUrl("photoboothLandingPageBackgroundImage");
        // The background image is loaded only when the theme gives a non-empty URL and the layout
        // contains the image view.
        if (photoboothLandingPageBackgroundImageUrl != null  &&  photoboothLandingPageBackgroundImageUrl.equals("") == false  &&  iv != null)
            LorvatorApplication.getInstance().getThemeManager().displayImage("photoboothLandingPageBackgroundImage", iv, LorvatorApplication.getInstance().getScalableImageOptions(true), LorvatorApplication.getInstance().getImageLoadingListener());
    }

    public void openCamera() {
        // Cleared first so that, if the file cannot be created, no stale path from an earlier
        // capture remains.
        filename = "";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null)
            return;
        filename = fileUri.getPath();
        // Makes the camera write the full image to this file, which onActivityResult later decodes
        // by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void openGallery() {
        // Does nothing when configureWithPage found no gallery child.
        if (galleryPage != null) {
            MainActivity m = (MainActivity)getActivity();
            m.pushPrimaryFragmentPage(AvailablePage.effectivePage(galleryPage, LorvatorApplication.getSession()));
        }
    }

    public void configureWithPage(AvailablePage page) {
		this.page = page;
        layoutHelper.page = page;
        layoutHelper.setArguments(this.getArguments());

        AvailablePageDao d = LorvatorApplication.getSession().getAvailablePageDao();
        // Takes at most one page whose parent is this page's remote id and whose campaign package
        // is the active one; unique() gives null when none matches.
        galleryPage = d.queryBuilder().where(AvailablePageDao.Properties.ParentId.eq(page.getRemoteId()), AvailablePageDao.Properties.CampaignPackageId.eq(LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getId())).limit(1).unique();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.lorvator.STATE_FILENAME", filename);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLayoutHelper() != null)
                getLayoutHelper().onBroadcastReceive(context, intent);
        }
    };

    private static Uri getOutputMediaFileUri(int type){
        File mediaFile = getOutputMediaFile(type);
        // Passes null through when the file could not be prepared.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /** Create a File for saving an image */
    private static File getOutputMediaFile(int type){
        // Files go into a Photobooth folder inside the shared Pictures directory, created on first
        // use; if mkdirs fails, null is returned and no camera is launched.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Photobooth");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("Photobooth", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            lastGeneratedMediaName = mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg";
            mediaFile = new File(lastGeneratedMediaName);
        } else {
            // Only MEDIA_TYPE_IMAGE is handled; any other type yields null.
            return null;
        }

        return mediaFile;
    }

    // Resolves a content URI to the file path stored in its data column
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor's lifetime to the activity; a null cursor or a missing
        // data column throws, which onActivityResult catches.
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v(TAG, "requestCode = " + requestCode + " resultCode=" + resultCode);

        if(resultCode == Activity.RESULT_OK)
        {
            try
            {
                // Tries to replace filename with the path behind the returned content URI; if this
                // throws, the exception is reported and filename keeps the path set by openCamera
                // or restored from state.
                Uri selectedImage = data.getData();
                filename = getRealPathFromURI(selectedImage);
            }
            catch(Exception e) {
                try {
                    Log.e(TAG, "error");
                    BugSenseHandler.sendException(e);
                } catch (Exception ex) {
                    // Reached only if logging or reporting itself throws; the result is then
                    // dropped.
                    BugSenseHandler.sendException(ex);
                    return;
                }
            }
        }

        if (requestCode == Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE  &&  resultCode == Activity.RESULT_OK) {
            try {
                // Decodes the full image from the path, then crops it centered to a
                // TARGET_IMAGE_SIZE square for the acquire screen.
                Bitmap bitmap = BitmapFactory.decodeFile(filename);

                PhotoBoothAcquireFragment f = new PhotoBoothAcquireFragment();
                f.originalImage = ThumbnailUtils.extractThumbnail(bitmap, PhotoBoothAcquireFragment.TARGET_IMAGE_SIZE, PhotoBoothAcquireFragment.TARGET_IMAGE_SIZE);
                f.filename = filename;
                Bundle b = new Bundle();
                b.putSerializable("com.lorvator.PARAM_PAGE", galleryPage);
                // The path is passed both on the fragment and in its arguments, along with the
                // gallery page.
                b.putString(PhotoBoothAcquireFragment.FILE_NAME, filename);
                ((MainActivity)getActivity()).selectPrimaryFragmentPage(b, f, "photoboothAquire", false, false);
            }
            catch (Exception e) {
                // Any failure while decoding or navigating is reported and the user stays on this
                // screen.
                BugSenseHandler.sendException(e);
            }
        }
    }
}
