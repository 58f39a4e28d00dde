package com.lorvator.client.host;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the backend stand-in on port 8088 of loopback, which the app's
 * shipped settings name as localhost:8088, then the app from its launcher until the view of the
 * campaign's first page is shown; prints the screen and saves it as target/screen.png. Not one
 * of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(8088);
        System.clearProperty("lorvator.env.port");
        try {
            ActivityController<MainActivity> main = host.launch();
            final MainActivity activity = main.get();
            // The wait's result is not checked: after ten seconds the run goes on, and a missing
            // page prints as null below.
            AppHost.runUntil(() -> AppHost.shown(main) != null && AppHost.shown(main).getView() != null
                    && AppHost.shown(main).getView().isShown());
            Fragment shown = AppHost.shown(main);
            System.out.println("== screen ==");
            System.out.println("activity: " + activity.getClass().getName());
            System.out.println("fragment: " + (shown == null ? null : shown.getClass().getName()));
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            File png = new File("target/screen.png");
            // The bitmap takes the decor view's laid-out size; under NATIVE graphics mode, draw
            // paints real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so its children print
        // nothing even if they are set visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
