/*
 * Draws a ProgressCircleDrawable into a 90 by 90 bitmap with native graphics and checks that pixel
 * (45, 30) is painted at the starting level and has a blue component once the level is full.
 */
package com.lorvator.client.view;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressCircleDrawableTest {

    @Test
    public void theOutlineAndTheProgressArcShow() {
        ProgressCircleDrawable circle = new ProgressCircleDrawable();
        circle.setBounds(0, 0, 90, 90);
        Bitmap screen = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(screen));
        assertNotEquals(0, screen.getPixel(45, 30));

        circle.setLevel(ProgressCircleDrawable.FULL_PROGRESS);
        // The bitmap is cleared first, so any blue found next comes from the second draw alone.
        screen.eraseColor(Color.TRANSPARENT);
        circle.draw(new Canvas(screen));
        // The outline is black, so blue comes from the arc alone.
        assertNotEquals(0, Color.blue(screen.getPixel(45, 30)));
    }
}
