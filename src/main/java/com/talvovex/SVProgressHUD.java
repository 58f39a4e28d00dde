package com.talvovex;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress overlay with a message, laid over an activity's content until it is dismissed.
 * One overlay at a time per activity.
 */
public class SVProgressHUD {

    private static final String TAG = SVProgressHUD.class.getSimpleName();

    /**
     * A cancelable overlay goes away when it is tapped; any other one takes the taps meant for
     * the views below it.
     */
    public static void showInView(Activity activity, String message, boolean isCancelable) {
        dismiss(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(TAG);
        overlay.setBackgroundColor(0x66000000);
        overlay.setClickable(true);
        if (isCancelable) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
            });
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        box.addView(text);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content == null ? null : content.findViewWithTag(TAG);
        if (overlay != null) {
            content.removeView(overlay);
        }
    }
}
