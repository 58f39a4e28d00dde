/*
 * Takes a photo with the system camera from a menu fragment, storing it in a file under the public
 * Pictures/Photobooth folder, then opens PhotoBoothAcquireFragment on that file. If the
 * environment flag is on, a terms dialog must be accepted first, once per page. performMenuAction
 * must be called first because it stores the menu fragment that every later step uses. page should
 * be set beforehand so the terms key and the new fragment use it. openCamera records fileUri and
 * filename on this instance. onActivityResult later reads them, so the same object must handle the
 * camera result.
 */
package com.lorvator.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lorvator.service.model.AvailablePage;
import com.bugsense.trace.BugSenseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MenuActionSelfieCam
{
 	private static final String TAG = MenuActionSelfieCam.class.getSimpleName();

	public static final int MEDIA_TYPE_IMAGE = 1;
 	/**
 	 * Set by openCamera and reused in onActivityResult as the target of the media-scan broadcast.
 	 */
 	private Uri fileUri; 

 	public MenuListFragment menu;
	public String filename;
	public AvailablePage page;

	public void performMenuAction(MenuListFragment menu)
	{
		this.menu = menu;

		// The popup appears only when the environment enables it and the per-page key is not yet
		// true. Otherwise the camera opens directly.
		boolean showTermsPopup = LorvatorApplication.getInstance().getEnv().getBoolean("photoboothPopupAgreementEnabled", false);
		boolean shownAlready = LorvatorApplication.getInstance().getUserPreferenceBool(termsAcceptedKey(), false);
		if(showTermsPopup && !shownAlready){
			showPopup();
		}
		else {
			openCamera();
		}
	}

	public String termsAcceptedKey(){
		// With page remote id 42 the key is "USER_SETTINGS_TERMS_POPUP_ACCEPTED42". Without a
		// page, all callers share the bare key.
		return (page != null) ? "USER_SETTINGS_TERMS_POPUP_ACCEPTED" + page.getRemoteId() : "USER_SETTINGS_TERMS_POPUP_ACCEPTED";
	}

	public void showPopup(){
		new AlertDialog.Builder(menu.getActivity())
				.setTitle("Terms")
				.setMessage(LorvatorApplication.getInstance().getThemeManager().getString("photoboothPopupAgreementName", "Do you accept the terms?"))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Acceptance is stored before the camera opens. The negative button has no
						// listener, so declining stores nothing and the dialog returns next time.
						LorvatorApplication.getInstance().putUserPreference(MenuActionSelfieCam.this.termsAcceptedKey(), true);
						MenuActionSelfieCam.this.openCamera();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	public void openCamera(){
		// Cleared first, so filename stays empty if no output file can be made.
		filename ="";
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
			Log.e(TAG, "could not create output media file");
			return;
		}

		filename = fileUri.getPath();

		// With EXTRA_OUTPUT the camera writes the full image into this file.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
		menu.startActivityForResult(intent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_ACTION);
	}

	private static Uri getOutputMediaFileUri(int type)
	{
	      File mediaFile = getOutputMediaFile(type);
	      return (mediaFile != null) ? Uri.fromFile(mediaFile) : null;
	}

	private static File getOutputMediaFile(int type)
	{
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
	    		Environment.getExternalStoragePublicDirectory(
	        	Environment.DIRECTORY_PICTURES), "Photobooth");

	    // This location works best if you want the created images to be shared
	    // between applications and persist after your app has been uninstalled.

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists())
	    {
	        // If the folder cannot be created, this returns null and openCamera logs the failure
	        // and stops.
	        if (! mediaStorageDir.mkdirs())
	        {
	            Log.d("Photobooth", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
	    // Names have one-second resolution, such as "IMG_yyyyMMdd_HHmmss.jpg", so two captures in
	    // the same second get the same file name.
	    File mediaFile;
	    // Only MEDIA_TYPE_IMAGE (1) yields a file. Any other type returns null.
	    if (type == MEDIA_TYPE_IMAGE){
	       String lastGeneratedMediaName = mediaStorageDir.getPath() + File.separator +
	      "IMG_"+ timeStamp + ".jpg";
	    mediaFile = new File(lastGeneratedMediaName);
	    } 
	    else 
	    {
	        return null;
	    }

	    return mediaFile;
	}

	public String getRealPathFromURI(Uri contentUri) 
	{
		String[] proj = { android.provider.MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = menu.getActivity().managedQuery( contentUri,
				proj, 	// Which columns to return
				null,   // WHERE clause; which rows to return (all rows)
				null,   // WHERE clause selection arguments (none)
				null); 	// Order-by clause
		// If the cursor has no row, moveToFirst returns false and getString throws. The catch in
		// onActivityResult handles that.
		int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}    
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    Log.d(TAG, "requestCode = " + requestCode + " resultCode=" + resultCode);
		
		// When data is null, filename keeps the path set by openCamera. A content Uri in data
		// replaces it with the resolved path.
		if (resultCode == Activity.RESULT_OK && data != null)
	    {
			try
			{
		        Uri selectedImage = data.getData();
		        filename	= getRealPathFromURI(selectedImage);
			}
			catch(Exception e)
			{
	            // A failure while reporting the first error is reported again and ends the method
	            // before the fragment step.
	            try
	            {
	            	Log.e(TAG, "error");
					BugSenseHandler.sendException( e );
	            }
	            catch(Exception e2)
	            {
	            	Log.e(TAG, e2.getMessage(), e2);
					BugSenseHandler.sendException( e2 );
					return;
	            }
			}
	    }
		
		
        // The image is scanned and the fragment opened even if path resolution failed, using
        // whatever filename holds.
        if (requestCode == Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_ACTION && resultCode == Activity.RESULT_OK)
        {
            try
            {
				Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan targets the file given to the camera, not any Uri the camera returned.
				Uri contentUri = fileUri; //out file
				mediaScanIntent.setData(contentUri);
				menu.getActivity().sendBroadcast(mediaScanIntent);

				PhotoBoothAcquireFragment fragment = PhotoBoothAcquireFragment.newInstance(page, filename);
				FragmentManager fragmentManager = menu.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.content_frame, fragment, PhotoBoothAcquireFragment.TAG);
				// Added to the back stack so Back returns to the previous content.
				ft.addToBackStack(PhotoBoothAcquireFragment.TAG);
				ft.commitAllowingStateLoss();

            }
            catch(Exception e)
            {
            	Log.e(TAG, e.getMessage(), e);
				BugSenseHandler.sendException( e );
            }
        }
	}
}
