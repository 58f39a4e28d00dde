package com.lorvator.client.view.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableContainer;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvator.client.R;
import com.lorvator.client.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeferredStateListDrawableTest {

    private static DeferredStateListDrawable load(int usual, int checked, String usualUrl, int states) throws InterruptedException {
        DeferredStateListDrawable drawable = new DeferredStateListDrawable(RuntimeEnvironment.getApplication(),
                usual, checked, usualUrl, "", 96, UiThreadImmediateExecutorService.getInstance());
        // Loading is asynchronous, so the states are counted through the constant state instead of
        // being assumed ready once the constructor returns.
        AppHost.runUntil(() -> ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).getChildCount() == states);
        return drawable;
    }

    @Test
    public void theCheckedImageTakesTheRequiredWidthAndOutlivesThePipelinesCopy() throws Exception {
        DeferredStateListDrawable drawable = load(R.drawable.heart, R.drawable.ic_liked, "", 2);
        drawable.setState(new int[]{android.R.attr.state_checked});
        BitmapDrawable checked = (BitmapDrawable) drawable.getCurrent();
        // The 96 is the width passed to the constructor in load.
        assertEquals(96, checked.getIntrinsicWidth());

        // The cache clear and the second load work the pipeline's bitmaps. The bitmap held by the
        // checked drawable must not be recycled by them.
        Fresco.getImagePipeline().clearMemoryCaches();
        load(R.drawable.scapbook, R.drawable.scapbooked, "", 2);
        assertFalse(checked.getBitmap().isRecycled());
    }

    @Test
    public void aRemoteImageReplacesItsOwnStateWhenTheOtherStatesResourceFails() throws Exception {
        DeferredStateListDrawable drawable = load(R.drawable.heart, R.drawable.selector_likes_states,
                "res:///" + R.drawable.scapbooked, 1);
        // The negated attribute leaves state_checked out of the state, which selects the unchecked
        // image.
        drawable.setState(new int[]{-android.R.attr.state_checked});
        // Polls until pixel (24, 24) has the expected colour, because the image replaces the state
        // asynchronously.
        assertTrue(AppHost.runUntil(() -> ((BitmapDrawable) drawable.getCurrent()).getBitmap().getPixel(24, 24) == Color.parseColor("#FFC107")));
    }
}
