/*
 * Drives the create-post flows: text posts, camera photos, recorded videos, the photo booth and
 * the selfie menu row, each ending in an article on the backend. answerTheCamera plays the camera
 * by finding the image-capture request, writing a small JPEG to the Uri the app gave and answering
 * RESULT_OK. The video test answers the recorder inline with a content Uri. openCreatePost grants
 * the permissions before the add-content button is tapped, so the flows never stop at a permission
 * request. The checks cover the backend's article list, the local ArticlePackage rows and text on
 * screen.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;
import com.lorvator.client.host.HostMediaProvider;
import com.lorvator.service.model.ArticlePackageDao;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class PostJobsTest extends AppHostTest {

    @Test
    public void aTypedTextIsPostedAndShowsInTheStreamAndAnEmptyOneIsNot() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        CreatePostFragment create = openCreatePost(main);
        // The size is taken before both posts. A final size of before + 1, for example 3 becoming
        // 4, shows the whitespace post added nothing.
        int before = host.backend.getArticles().size();
        ((EditText) create.getView().findViewById(R.id.editText)).setText("  ");
        create.getView().findViewById(R.id.buttonPost).performClick();
        ((EditText) create.getView().findViewById(R.id.editText)).setText("Hello from the pit");
        create.getView().findViewById(R.id.buttonPost).performClick();
        // A successful post leaves the create page for the stream list.
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof StreamListFragment));
        assertEquals(before + 1, host.backend.getArticles().size());
        ListView news = ((ListFragment) AppHost.openFromDrawer(main, "News")).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(news, "Hello from the pit") >= 0));
    }

    @Test
    public void aCapturedPhotoShowsAtOnceAndIsUploadedAsTheBackendsArticle() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        CreatePostFragment create = openCreatePost(main);
        ((EditText) create.getView().findViewById(R.id.editText)).setText("The pit at noon");
        create.getView().findViewById(R.id.buttonCamera).performClick();
        // The text is typed before the camera is answered, so the photo post carries it.
        answerTheCamera(main);
        create.getView().findViewById(R.id.buttonPost).performClick();

        // The local row appears before the upload finishes, which is what lets the post show at
        // once.
        assertTrue(AppHost.runUntil(() -> LorvatorApplication.getSession().getArticlePackageDao().queryBuilder()
                .where(ArticlePackageDao.Properties.PostText.eq("The pit at noon")).count() == 1));
        // The uploaded photo shows up as a "/files/" path in the backend article's post.
        assertTrue(AppHost.runUntil(() -> host.backend.getArticles().stream()
                .anyMatch(a -> String.valueOf(a.get("post")).contains("/files/"))));
        // The session is cleared on every poll so the local status comes from the database.
        // unique() expects exactly one row with that text.
        assertTrue(AppHost.runUntil(() -> {
            LorvatorApplication.getSession().clear();
            return "sent".equals(LorvatorApplication.getSession().getArticlePackageDao().queryBuilder()
                    .where(ArticlePackageDao.Properties.PostText.eq("The pit at noon")).unique().getLocalStatus());
        }));
    }

    @Test
    public void aCapturedVideoIsUploadedAndShowsFromTheBackendsAnswer() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        CreatePostFragment create = openCreatePost(main);
        ((EditText) create.getView().findViewById(R.id.editText)).setText("Soundcheck");
        create.getView().findViewById(R.id.buttonVideo).performClick();
        // The video button starts an activity for result. That request is taken here and answered
        // by hand below.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(main.get()).getNextStartedActivityForResult();
        File video = new File(main.get().getCacheDir(), "VID_soundcheck.mp4");
        // A few bytes are written so a recorded file exists at that path.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The content Uri carries the file's path as a "path" query parameter under the MediaStore
        // authority.
        Uri recorded = new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path("external/video")
                .appendQueryParameter("path", video.getPath()).build();
        // The recorder's answer gives the video as the result's data Uri, unlike the camera, which
        // writes to EXTRA_OUTPUT.
        Shadows.shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(recorded));
        create.getView().findViewById(R.id.buttonPost).performClick();

        ListView news = ((ListFragment) AppHost.openFromDrawer(main, "News")).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(news, "Soundcheck") >= 0));
        // The check reads the backend's first article, where the posted video's link is expected.
        assertTrue(String.valueOf(host.backend.getArticles().get(0).get("post")).contains("videoLink"));
    }

    @Test
    public void thePhotoBoothShowsItsTermsAndUploadsTheFramedPhotoAfterTheAgreement() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        Shadows.shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View landing = AppHost.openFromDrawer(main, "Photo booth").getView();
        landing.findViewById(R.id.buttonTerms).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof PhotoBoothTermsFragment));
        main.get().onBackPressed();
        AppHost.runUntil(() -> AppHost.shown(main) instanceof PhotoBoothLandingFragment);

        // This button opens an alert. Its positive button gives the agreement, and the camera is
        // asked for only after that.
        AppHost.shown(main).getView().findViewById(R.id.buttonAquire).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerTheCamera(main);
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof PhotoBoothAcquireFragment));
        assertTrue(AppHost.runUntil(() -> String.valueOf(host.backend.getArticles().get(0).get("post")).contains("#lorvatorlive")));
        // The framed photo is kept as exactly one png in the Photobooth folder under public
        // Pictures.
        File booth = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photobooth");
        assertTrue(booth.list((dir, name) -> name.endsWith(".png")).length == 1);
        assertTrue(AppHost.runUntil(() -> AppHost.hasText(main.get().getWindow().getDecorView(), "Your photo is on the wall")));
    }

    @Test
    public void theSelfieMenuActionTakesAPhotoToTheSameUpload() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ListView rows = AppHost.openFromDrawer(main, "Channels").getView().findViewById(R.id.menulist_listview);
        // The Selfie row goes to the camera and then to the same booth upload.
        AppHost.tapRow(rows, "Selfie");
        answerTheCamera(main);
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof PhotoBoothAcquireFragment));
        assertTrue(AppHost.runUntil(() -> AppHost.hasText(main.get().getWindow().getDecorView(), "Your selfie is on the wall")));
        assertTrue(String.valueOf(host.backend.getArticles().get(0).get("post")).contains("#lorvatorlive"));
    }

    /** The camera, which is the host's: it writes a photo where the intent says and answers OK. */
    private static void answerTheCamera(ActivityController<MainActivity> main) throws IOException {
        // Idling the main looper runs the posted work that starts the camera.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult camera;
        // Activities started for result before the image capture are skipped, so only the camera
        // request is answered.
        do {
            camera = Shadows.shadowOf(main.get()).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // HostMediaProvider.fileOf turns the output Uri into the file behind it.
        // try-with-resources closes the file before the result is sent.
        try (FileOutputStream photo = new FileOutputStream(HostMediaProvider.fileOf(output))) {
            // A 40 by 30 bitmap saved as JPEG at quality 90 is enough for the app to decode and
            // upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The result data is null because the photo is already at EXTRA_OUTPUT.
        Shadows.shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Opens the add-content page of the stream, the camera and storage already granted, as a user has. */
    private static CreatePostFragment openCreatePost(ActivityController<MainActivity> main) throws InterruptedException {
        // RECORD_AUDIO is granted along with camera and storage so the video flow is not stopped
        // either.
        Shadows.shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppHost.shown(main).getView().findViewById(R.id.fabAddContentBackground).performClick();
        // The view is awaited too, since getView is null until the fragment has created it.
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof CreatePostFragment
                && AppHost.shown(main).getView() != null));
        return (CreatePostFragment) AppHost.shown(main);
    }
}
