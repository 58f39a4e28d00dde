/*
 * Runs a screen for composing a post from text plus an optional photo, gallery image or video.
 * Buttons are wired in configureButtons; each capture button either starts its capture activity or
 * requests permissions, and onRequestPermissionsResult resumes the same start method.
 * onActivityResult records the chosen file in filename and attachmentState and shows a thumbnail,
 * while tapping the preview clears both. On post, attachmentState picks between storing an
 * ArticlePackage built from an asset JSON template and enqueueing a text or video task. filename
 * survives recreation via the saved-state bundle, and a local broadcast receiver lives from
 * onActivityCreated to onDestroy.
 */
package com.lorvator.client;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.PostTextTask;
import com.lorvator.client.service.task.PostVideoUploadTask;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.CampaignPackage;
import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CreatePostFragment extends Fragment {
  public final static String TAG = CreatePostFragment.class.getSimpleName();
  public final static Boolean DEBUG = false;
  /**
   * Bundle key for filename, written in onSaveInstanceState and read back in onCreate.
   */
  private static final String BUNDLE_KEY_FILENAME = "BUNDLE_KEY_FILENAME";

  public AvailablePage page = null;
  public Button buttonPost;
  /**
   * Holds one of the three MEDIA_TYPE values. onActivityResult sets it on a successful capture or
   * pick. Each start method and a tap on the preview reset it to NONE, and the post button
   * switches on it.
   */
  protected int attachmentState = MEDIA_TYPE_NONE;
  public static final int MEDIA_TYPE_NONE = 0;
  public static final int MEDIA_TYPE_IMAGE = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;

  private ArticlePackage articlePackage;
  public ImageButton buttonVideo;
  public ImageButton buttonPhoto;
  public ImageButton buttonGallery;


  public ImageButton buttonAttachmentPreview;

  public EditText editText;
  /**
   * Uri given to the photo camera as EXTRA_OUTPUT; its path also becomes filename before the
   * camera starts.
   */
  private Uri fileUri;
  /**
   * Filesystem path of the current attachment, with empty or null meaning none. The start methods,
   * onActivityResult and the preview tap write it, and it is restored in onCreate.
   */
  private String filename;
  /**
   * Path most recently built by getOutputMediaFile; being static, it is shared by every instance
   * of this fragment.
   */
  private static String lastGeneratedMediaName;
  private PrimaryLayoutHelper layoutHelper;

  @Override

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeping filename here lets a fragment recreated while the camera or gallery was in front
    // still know the attachment path when onActivityResult arrives.
    outState.putString(BUNDLE_KEY_FILENAME, filename);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Restore value of members from saved state
      filename = savedInstanceState.getString(BUNDLE_KEY_FILENAME);
      Log.v(TAG, TAG + " filename jj " + filename);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.fragment_create_post, container, false);
    editText = (EditText) rootView.findViewById(R.id.editText);

    // Every focus change, gained or lost, posts a request to show the soft keyboard. Posting
    // defers it until the view is ready, and the LifeCycleUtils check skips it if the fragment is
    // no longer valid by then.
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        editText.post(new Runnable() {
          @Override
          public void run() {
            if (LifeCycleUtils.isFragmentValid(CreatePostFragment.this)) {
              InputMethodManager imm =
                  (InputMethodManager) getActivity().getSystemService(
                      Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
          }
        });
      }
    });
    // Requesting focus after layout fires the listener above, so the keyboard opens as the screen
    // appears.
    editText.post(new Runnable() {
      @Override
      public void run() {
        editText.requestFocus();
      }
    });
    buttonVideo = (ImageButton) rootView.findViewById(R.id.buttonVideo);
    buttonPhoto = (ImageButton) rootView.findViewById(R.id.buttonCamera);
    buttonGallery = (ImageButton) rootView.findViewById(R.id.buttonGallery);

    buttonPost = (Button) rootView.findViewById(R.id.buttonPost);
    buttonAttachmentPreview =
        (ImageButton) rootView.findViewById(R.id.buttonAttachmentPreview);
    // Must come after every button field above is assigned, because configureButtons dereferences
    // each of them.
    configureButtons();

    // layoutHelper is created only here, so configureWithPage and onActivityCreated, which both
    // use it, rely on onCreateView having run first.
    layoutHelper =
        new PrimaryLayoutHelper(rootView, (MainActivity) getActivity())
            .setEnableNavbar(true);


    // Runs after buttonPost is looked up, since configureTheme colours that button.
    configureTheme(rootView);


    return rootView;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[],
                                         int[] grantResults) {
    Log.v(TAG, TAG + " jj onRequestPermissionsResult requestCode " + requestCode + " grantResults " +
        Arrays.toString(grantResults));
    // An empty grantResults array means the request was cancelled, so no action starts.
    boolean isAllGranted = grantResults.length > 0;
    // A single denied entry makes the result false; for example, grants {GRANTED, DENIED} give
    // false and no capture starts.
    for (int i : grantResults) {
      isAllGranted &= (i == PackageManager.PERMISSION_GRANTED);
    }
    if (isAllGranted) {
      // The codes must match the requestPermissions calls for the photo, video and gallery
      // buttons.
      switch (requestCode) {
        case Constants.RUNTIME_PERMISSION_REQUEST_CODE_PHOTO_CAMERA:
          startPhotoCapturing();
          break;

        case Constants.RUNTIME_PERMISSION_REQUEST_CODE_VIDEO_CAMERA:
          startVideoCapturing();
          break;

        case Constants.RUNTIME_PERMISSION_REQUEST_CODE_GALLERY:
          startGalleryApp();
          break;
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This local shadows the field; the field is set only through configureWithPage, so with no
    // page argument it stays null. getArguments() must be non-null here.
    AvailablePage page =
        (AvailablePage) getArguments().getSerializable(
            "com.lorvator.PARAM_PAGE");
    if (page != null) {
      configureWithPage(page);
    }

    LorvatorApplication.trackBreadcrumb("CreatePostFragment:onActivityCreated() " +
        ((page != null) ? page.getRemoteId() : "null page"));

    layoutHelper.configureNavbar();

    // Both actions arrive through the local broadcast manager. Registration here pairs with the
    // unregister call in onDestroy.
    IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
    intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
        mMessageReceiver, intentFilter);

  }

  /**
   * Forwards each broadcast to the layout helper while it is still set (onDestroy nulls it). A
   * media update carrying the sync flag then makes the parent activity pop this page, and the post
   * button sends exactly that broadcast after an image post.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (getLayoutHelper() != null) {
        getLayoutHelper().onBroadcastReceive(context, intent);
      }

      if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
        if (intent.hasExtra("com.lorvator.PARAM_ACTION_SYNC")) {
          getParentActivity().popPrimaryFragmentPage();
        }
      }
    }
  };

  /**
   * Sets the page both here and on the layout helper, and hands the helper this fragment's
   * arguments; needs layoutHelper, so it only works after onCreateView.
   */
  public void configureWithPage(AvailablePage page) {
    this.page = page;
    layoutHelper.page = page;
    layoutHelper.setArguments(getArguments());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // editText is null when no view was ever created, in which case there is no keyboard to hide.
    if (editText != null) {
      editText.clearFocus();
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(
              Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
        mMessageReceiver);
    // With the helper nulled, the receiver's null check skips forwarding any late broadcast.
    layoutHelper = null;
  }

  private void configureButtons() {

    // A photo needs camera and storage write. If either is missing, both are requested under the
    // photo code, which onRequestPermissionsResult maps back to startPhotoCapturing.
    buttonPhoto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          startPhotoCapturing();
        } else {
          requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
              Constants.RUNTIME_PERMISSION_REQUEST_CODE_PHOTO_CAMERA);
        }

      }
    });

    // Same pattern as the photo button, with audio recording added to the required permissions.
    buttonVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          startVideoCapturing();
        } else {
          requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE },
              Constants.RUNTIME_PERMISSION_REQUEST_CODE_VIDEO_CAMERA);
        }
      }
    });

    buttonGallery.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          startGalleryApp();
        } else {
          requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Constants.RUNTIME_PERMISSION_REQUEST_CODE_GALLERY);
        }
      }
    });

    // Tapping the preview drops the attachment, so the next post takes the text-only branch.
    buttonAttachmentPreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        filename = "";
        attachmentState = MEDIA_TYPE_NONE;
        buttonAttachmentPreview.setImageBitmap(null);
      }
    });

    buttonPost.setEnabled(true);
    buttonPost.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Looks the edit field up again from the fragment's current view instead of using the
        // editText field.
        final EditText editText =
            (EditText) CreatePostFragment.this.getView().findViewById(
                R.id.editText);


        editText.clearFocus();
        InputMethodManager imm =
            (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Users not permitted social interaction are sent to login, and nothing is posted.
        if (LorvatorApplication.getInstance().getUserManager().getLorvatorUser()
            .isSocialInteractionPermitted()) {
          LorvatorUser user =
              LorvatorApplication.getInstance().getUserManager().getLorvatorUser();

          switch (attachmentState) {
          // An image post is built locally from the template, saved in the sync session, and the
          // button is disabled. The broadcast with the sync flag then reaches this fragment's own
          // receiver, which leaves the page.
          case MEDIA_TYPE_IMAGE:
            initArticlePackage("template_post_image");
            bindImageToEntity();

            SoiDataSyncManager.getInstance().getSession()
                .update(articlePackage);
            v.setEnabled(false);

            Intent intent = new Intent("com.lorvator.INTENT_UPDATE_MEDIA");
            intent.putExtra(
                "com.lorvator.PARAM_CLIENT_CODE",
                LorvatorApplication.getInstance().getOuterClientCode()
            );
            intent.putExtra(
                "com.lorvator.PARAM_ACTION_SYNC",
                true
            );
            LocalBroadcastManager.getInstance(LorvatorApplication.getInstance())
                .sendBroadcast(intent);

            Log.i(TAG, "onSuccess");
            break;
          // Handles MEDIA_TYPE_NONE. It sits before the video case but ends in break, so a text
          // post never reaches the video code.
          default:
            PostTextTask task1 = new PostTextTask();
            // Whitespace-only text posts nothing; for example "   " trims to length 0. A null
            // Editable skips this check and is posted without a description.
            if (editText.getText() != null &&
                editText.getText().toString().trim().length() < 1) {
              break;
            } else {
              task1.setReqAbFbUserToken(
                  user.getUserToken());
              task1.setReqAbCampaignToken(
                  LorvatorApplication.getInstance()
                      .getActiveOuterCampaignPackage().getToken());
              // filename is passed even for a text-only post, so it may be empty or null here.
              task1.setReqFilename(
                  CreatePostFragment.this.filename);
              task1.setReqMediaFilter(page.getMediaFilter());
              if (editText.getText() != null) {
                task1.setReqDescription(
                    editText.getText().toString());
              }
              SoiDataSyncManager.getInstance()
                  .enqueueDownload(task1);
            }
            break;


          // Video posts are enqueued whatever the text holds, including none.
          case MEDIA_TYPE_VIDEO:
            PostVideoUploadTask task = new PostVideoUploadTask();
            task.setReqAbFbUserToken(
                user.getUserToken());
            task.setReqAbCampaignToken(
                LorvatorApplication.getInstance()
                    .getActiveOuterCampaignPackage().getToken());
            task.setReqFilename(CreatePostFragment.this.filename);
            task.setReqMediaFilter(page.getMediaFilter());
            if (editText.getText() != null) {
              task.setReqDescription(
                  editText.getText().toString());
            }

            SoiDataSyncManager.getInstance().enqueueDownload(task);
            break;
          }
        } else {
          LorvatorApplication.getInstance().showLogin(
              CreatePostFragment.this.getActivity());
        }
      }
    });
  }

  /**
   * Each start method first clears the previous attachment, so a cancelled capture leaves none. If
   * no output file can be made, it returns without launching the camera.
   */
  private void startPhotoCapturing() {
    filename = "";
    buttonAttachmentPreview.setImageBitmap(null);
    attachmentState = MEDIA_TYPE_NONE;
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    this.fileUri =
        getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
    if (fileUri == null) {
      return;
    }
    // Set before launch because the camera writes to this path. onActivityResult keeps it if the
    // returned Intent carries no Uri.
    this.filename = fileUri.getPath();
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    // The request codes select the branches in onActivityResult.
    this.startActivityForResult(intent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
  }

  /**
   * The picked image comes back as a content Uri, which onActivityResult turns into filename.
   */
  private void startGalleryApp() {
    filename = "";
    attachmentState = MEDIA_TYPE_NONE;
    buttonAttachmentPreview.setImageBitmap(null);


    Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(getImageFromGalleryIntent,
        Constants.CAPTURE_ALBUM_ACTIVITY_REQUEST_CODE);
  }

  /**
   * No EXTRA_OUTPUT is given, so filename comes only from the Uri returned to onActivityResult.
   */
  private void startVideoCapturing() {
    filename = "";
    attachmentState = MEDIA_TYPE_NONE;
    buttonAttachmentPreview.setImageBitmap(null);


    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    this.startActivityForResult(intent,
        Constants.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
  }

  /**
   * Requires articlePackage from initArticlePackage. The picture path is stored even when the file
   * cannot be decoded.
   */
  private void bindImageToEntity() {
    articlePackage.setPostPicture(filename);
    // BitmapFactory.decodeFile returns null for a missing or undecodable file, in which case the
    // picture size is left unset.
    Bitmap bitmap = BitmapFactory.decodeFile(filename);
    Log.v(TAG, TAG + " bindImageToEntity filename jj " + filename);
    if (bitmap != null) {
      articlePackage.setPostPictureHeight(bitmap.getHeight());
      articlePackage.setPostPictureWidth(bitmap.getWidth());
    }
  }

  private void bindVideoToEntity() {

  }


  /**
   * Reads the asset named after the template, parses it with Gson into a map and creates a package
   * tied to the campaign for the current client code. It then fills text, target, status and
   * times. On IOException the exception is reported and articlePackage keeps its earlier value,
   * null the first time.
   */
  private void initArticlePackage(String template) {
    try {

      // For "template_post_image" this opens "template_post_image.json"; with no arguments, format
      // returns the pattern unchanged unless it holds a percent sign.
      String filename = String.format(template + ".json");
      Resources resources = getActivity().getResources();
      AssetManager assetManager = resources.getAssets();
      InputStream inputStream = assetManager.open(filename);


      Map<String, Object> templateJson;
      BufferedReader reader = new BufferedReader(new InputStreamReader(
          inputStream));
      try {
        templateJson = new Gson().fromJson(reader, LinkedTreeMap.class);
      } finally {
        reader.close();
      }

      CampaignPackage cp =
          CampaignPackage.campaignPackageWithClientCode(SoiDataSyncManager
                  .getInstance().getSession(),
              LorvatorApplication.getInstance().getOuterClientCode());
      this.articlePackage =
          ArticlePackage.createFromJson(
              SoiDataSyncManager.getInstance().getSession(), templateJson, cp);

      this.articlePackage.setPostText(editText.getText().toString());
      this.articlePackage.setPostTextFull(editText.getText().toString());
      // Wraps the page's media filter in double colons, so a filter "abc" becomes "::abc::".
      this.articlePackage.setTarget("::" + this.page.getMediaFilter() +
          "::");

      this.articlePackage.setLocalStatus("pending");
      this.articlePackage.setLastUpdated(new Date());
      // The posted time reuses lastUpdated, so both hold the same instant.
      this.articlePackage.setMetaTimePosted(this.articlePackage
          .getLastUpdated());
      this.articlePackage.setMetaName("me");

    } catch (IOException e) {
      e.printStackTrace();
      BugSenseHandler.sendException(e);
    }


  }

  private void configureTheme(View rootView) {
    // Colours are looked up by key from the application's theme manager.
    ThemeManager themeManager =
        LorvatorApplication.getInstance().getThemeManager();
    rootView.setBackgroundColor(themeManager
        .getColor("uploadPageTrayKeylineColor"));

    this.buttonPost.setTextColor(themeManager
        .getColor("uploadPageBackButtonIconColor"));
    this.buttonPost
        .setBackgroundColor(themeManager
            .getColor("uploadPageBackButtonBackgroundColor"));
  }

  /** Create a file Uri for saving an image or video */
  private static Uri getOutputMediaFileUri(int type) {
    File mediaFile = getOutputMediaFile(type);
    // Null propagates when no file could be made, from a failed directory creation or an unknown
    // type.
    return mediaFile == null ? null : Uri.fromFile(mediaFile);
  }

  /** Create a File for saving an image or video */
  private static File getOutputMediaFile(int type) {
    // To be safe, you should check that the SDCard is mounted
    // using Environment.getExternalStorageState() before doing this.

    File mediaStorageDir =
        new File(
            Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "MyCameraApp");
    File result = null;
    // This location works best if you want the created images to be shared
    // between applications and persist after your app has been uninstalled.

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
      Log.d("MyCameraApp", "failed to create directory");
      result = null;
    } else {

      // Create a media file name
      String timeStamp =
          new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar
                  .getInstance().getTime());
      // A type other than image or video leaves result null.
      if (type == MEDIA_TYPE_IMAGE) {
        lastGeneratedMediaName =
            mediaStorageDir.getPath() + File.separator + "IMG_" +
                timeStamp + ".jpg";
        result = new File(lastGeneratedMediaName);

      } else if (type == MEDIA_TYPE_VIDEO) {
        lastGeneratedMediaName =
            mediaStorageDir.getPath() + File.separator + "VID_" +
                timeStamp + ".mp4";
        result = new File(lastGeneratedMediaName);
      }
    }

    return result;
  }

  /**
   * Resolves a content Uri to a file path by reading the DATA column of the first row. A null
   * cursor or an empty result throws, which onActivityResult catches.
   */
  public String getRealPathFromURI(Uri contentUri) {
    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  /**
   * Registers the file in MediaStore with the current time as date taken and a JPEG type, so
   * gallery apps can list it.
   */
  public void addImageToGallery(String filePath) {

    ContentValues values = new ContentValues();

    values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
    values.put(Images.Media.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.MediaColumns.DATA, filePath);

    getParentActivity().getContentResolver()
        .insert(Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.v(
        TAG,
        "MainActivity onActivityResult requestCode = " + requestCode + " resultCode=" +
            resultCode);
    try {
      // Any OK result tries to replace filename with the path of the returned Uri. If the Intent
      // or its Uri is missing, the exception is caught and reported, and filename keeps its
      // earlier value, such as the path from startPhotoCapturing.
      if (resultCode == Activity.RESULT_OK) {
        try {
          Uri selectedImage = data.getData();
          filename = getRealPathFromURI(selectedImage);
        } catch (Exception e) {
          Log.e(TAG, "error");
          BugSenseHandler.sendException(e);
        }

      }
      if (requestCode == Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
        if (resultCode == Activity.RESULT_OK) {
          // The state is set before decoding, so if decoding or thumbnailing throws, the
          // attachment still counts as an image.
          this.attachmentState = MEDIA_TYPE_IMAGE;
          Bitmap bitmap = BitmapFactory.decodeFile(filename);
          // Only camera photos are added to the gallery; a picked image is already in MediaStore.
          addImageToGallery(filename);

          // The thumbnail is cropped and scaled to the preview button's current size in pixels.
          Bitmap thumbImage =
              ThumbnailUtils.extractThumbnail(bitmap,
                  this.buttonAttachmentPreview.getWidth(),
                  this.buttonAttachmentPreview.getHeight());
          this.buttonAttachmentPreview.setImageBitmap(thumbImage);

        }

      } else if (requestCode == Constants.CAPTURE_ALBUM_ACTIVITY_REQUEST_CODE) {
        if (resultCode == Activity.RESULT_OK) {
          this.attachmentState = MEDIA_TYPE_IMAGE;
          Bitmap bitmap = BitmapFactory.decodeFile(filename);
          Bitmap thumbImage =
              ThumbnailUtils.extractThumbnail(bitmap,
                  this.buttonAttachmentPreview.getWidth(),
                  this.buttonAttachmentPreview.getHeight());
          this.buttonAttachmentPreview.setImageBitmap(thumbImage);

        }
      } else if (requestCode == Constants.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE &&
          resultCode == Activity.RESULT_OK) {
        Log.v(TAG,
            "MainActivity onActivityResult we have a valid video");
        this.attachmentState = MEDIA_TYPE_VIDEO;

        // MINI_KIND gives the smaller of the platform's two video thumbnail sizes, built from the
        // file at filename.
        Bitmap thumbImage =
            ThumbnailUtils.createVideoThumbnail(filename,
                Thumbnails.MINI_KIND);
        this.buttonAttachmentPreview.setImageBitmap(thumbImage);
      }
    } catch (Exception e) {
      // Catches any failure in the result handling above and reports it, leaving the preview as it
      // was.
      BugSenseHandler.sendException(e);
    }

  }

  public PrimaryLayoutHelper getLayoutHelper() {
    return layoutHelper;
  }


  public void setLayoutHelper(PrimaryLayoutHelper layoutHelper) {
    this.layoutHelper = layoutHelper;
  }

  /**
   * The cast assumes the host activity is MainActivity, as onCreateView does.
   */
  private MainActivity getParentActivity() {
    return (MainActivity) getActivity();
  }
}
