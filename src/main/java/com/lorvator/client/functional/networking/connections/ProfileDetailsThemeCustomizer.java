/*
 * Applies colors from the application's ThemeManager to the views of the user profile and
 * networking screens. Each static method reads one or more theme colors, with a fallback where the
 * call supplies one, and writes them straight into the given view as a text color, a plain
 * background or a newly built GradientDrawable. The methods share no state and read the theme
 * again on every call. A view therefore shows the theme and enabled state of the moment it was
 * customized, and must be customized again after either changes.
 */
package com.lorvator.client.functional.networking.connections;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.ThemeManager.UserNetworkingThemeKeys;
import com.lorvator.client.ThemeManager.UserProfileThemeKeys;
import com.lorvator.client.service.CommonUtilities;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProfileDetailsThemeCustomizer {

    /**
     * Private so that the class, which holds only static helpers, cannot be instantiated.
     */
    private ProfileDetailsThemeCustomizer() {}
    
    
    public static void customizeBackground(View rootView){
        ThemeManager themeManager =  LorvatorApplication.getInstance().getThemeManager();
        int bgRootColor = themeManager.getColor(UserProfileThemeKeys.USER_PROFILE_BACKGROUND_COLOR, Color.WHITE);
        rootView.setBackgroundColor(bgRootColor);
    }
    
    /**
     * Builds a new card drawable on every call: filled with the card background color and stroked
     * 5 px with the border color (defaults rgb(240, 240, 242) and gray). Returns the fill color it
     * applied.
     */
    public static int customizeUserListBackground(View userList){
        ThemeManager themeManager =  LorvatorApplication.getInstance().getThemeManager();
        int bgProfileColor = themeManager.getColor(UserProfileThemeKeys.USER_NETWORK_PROFILE_CARD_BACKGROUND_COLOR, Color.rgb(240, 240, 242));
        int borderColor = themeManager.getColor(UserProfileThemeKeys.USER_NETWORK_PROFILE_CARD_BORDER_COLOR, Color.GRAY);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(5, borderColor);
        gradientDrawable.setColor(bgProfileColor);
        userList.setBackgroundDrawable(gradientDrawable);
        return bgProfileColor;
    }
    
    public static void customizeDraweeColor(SimpleDraweeView draweeView){
        // Uses the same card background key and default as customizeUserListBackground, and passes
        // that color with the avatar border color to makeRoundImage.
        int bgUserListColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_NETWORK_PROFILE_CARD_BACKGROUND_COLOR.getValue(), Color.rgb(240, 240, 242));
        int rawBorderAvatarColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_NETWORK_PROFILE_AVATAR_BORDER_COLOR, Color.WHITE);
        
        CommonUtilities.makeRoundImage(draweeView, bgUserListColor, rawBorderAvatarColor);
    }
    
    public static void customizeStatusColorLabel(TextView tvStatus, String displayName, int drawableResId) {
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        int statusColor = themeManager.getColor(UserProfileThemeKeys.USER_PROFILE_STATUS_COLOR, Color.RED);

        tvStatus.setTextColor(statusColor);
        
        // A resource id of 0 means there is no drawable, so the lookup is skipped and only the
        // text color and the text are set.
        Drawable statusTestDrawable = null;
        // tint the status drawable, if one is given, with the status color
        if(drawableResId != 0){
            statusTestDrawable = tvStatus.getResources().getDrawable(drawableResId);
        }
        if(statusTestDrawable != null){
            CommonUtilities.fillDrawableWithColor(statusTestDrawable, statusColor);
        }
        tvStatus.setText(displayName);
    }

    public static int getCustomizedButtonColor(Button btn) {
        // Returns the text color for the button's current enabled state without changing the
        // button. It uses the same keys and defaults as customizeButtonsColor: black when enabled,
        // opaque 0xFFfafafa when disabled.
        int btnActiveTextColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_COLOR.getValue(), Color.BLACK);
        int btnDisabledTextColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_DISABLED_COLOR.getValue(), 0xFFfafafa); //the text color in the disable state
        if(!btn.isEnabled()){
            btnActiveTextColor = btnDisabledTextColor;
        }
        return btnActiveTextColor;
    }
    
    public static void customizeButtonsColor(Button... profileBtns) {
        // A null varargs array is skipped entirely. An empty array still builds both drawables but
        // styles nothing.
        if(profileBtns != null){
            ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
            // active button drawable
            GradientDrawable btnActiveDrawable = new GradientDrawable();
            
            // These background and border lookups pass no fallback, unlike the text color lookups
            // below.
            int btnActiveBgColor =  themeManager.getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_BACKGROUND_COLOR);
            btnActiveDrawable.setColor(btnActiveBgColor);
            int btnBorderColor =  themeManager.getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_BORDER_COLOR);
            // Both drawables share this 5 px stroke and the border color, so only the fill differs
            // between the enabled and disabled looks.
            int borderSizePx = 5;
            btnActiveDrawable.setStroke(borderSizePx, btnBorderColor);
            // The active drawable created
            
            // disabled button drawable
            GradientDrawable btnDisabledDrawable = new GradientDrawable();
            int btnDisabledBgColor =  themeManager.getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_DISABLED_BACKGROUND_COLOR);
            btnDisabledDrawable.setColor(btnDisabledBgColor);
            btnDisabledDrawable.setStroke(borderSizePx, btnBorderColor);
            // The disabled drawable created
            
            int btnActiveTextColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_COLOR.getValue(), Color.BLACK);
            int btnDisabledTextColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_PROFILE_BUTTON_DISABLED_COLOR.getValue(), 0xFFfafafa); //the text color in the disable state
            
            for(int i = 0; i < profileBtns.length; i++){
                Button btn = profileBtns[i];
                    // set colors according to the enabled state
                    btn.setTextColor(btn.isEnabled() ? btnActiveTextColor : btnDisabledTextColor);
                    // Each button gets a new Drawable made from the template's constant state
                    // rather than the template itself, because a Drawable instance keeps bounds
                    // and a callback for a single view. The enabled state is read now, so toggling
                    // it later needs another call.
                    btn.setBackgroundDrawable((btn.isEnabled() ? btnActiveDrawable : btnDisabledDrawable).getConstantState().newDrawable());
            }
        }
    }

    public static void customizeTextValuColor(TextView tvValue) {
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_PROFILE_VALUE_LABEL_COLOR.getValue(), Color.BLACK);
        tvValue.setTextColor(actualThemeColor);
    }
    
    public static void customizeTextKeyColor(TextView tvKey) {
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserProfileThemeKeys.USER_PROFILE_VALUE_LABEL_COLOR.getValue(), Color.BLACK);
        // Keeps the RGB bits and ANDs the alpha with 0xdc. For example, opaque black 0xFF000000
        // becomes 0xDC000000, alpha 220 of 255. An alpha already below 0xdc is masked, not scaled,
        // so 0x80 stays 0x80.
        actualThemeColor = actualThemeColor & 0xdcFFFFFF; // the key color should be lighter for keys
        tvKey.setTextColor(actualThemeColor);
    }
    
    /**
     * The networking item methods below read UserNetworkingThemeKeys rather than profile keys.
     * Each sets one color with its own default: white, red or transparent.
     */
    public static void customizeUserNetworkItemButtonBackgroundColor(ImageView itemButtonView) {
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserNetworkingThemeKeys.USER_NETWORK_ITEM_BUTTON_BACKGROUND_COLOR.getValue(), Color.WHITE);
        itemButtonView.setBackgroundColor(actualThemeColor);
    }
    
    public static void customizeUserNetworkItemStatusColor(TextView itemButtonView) {
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserNetworkingThemeKeys.USER_NETWORK_ITEM_STATUS_COLOR.getValue(), Color.RED);
        itemButtonView.setTextColor(actualThemeColor);
    }
    
    public static void customizeUserNetworkItemStatusBackgroundColor(TextView itemButtonView) {
        int actualThemeColor = LorvatorApplication.getInstance().getThemeManager().getColor(UserNetworkingThemeKeys.USER_NETWORK_ITEM_STATUS_BACKGROUND.getValue(), Color.TRANSPARENT);
        itemButtonView.setBackgroundColor(actualThemeColor);
    }

}
