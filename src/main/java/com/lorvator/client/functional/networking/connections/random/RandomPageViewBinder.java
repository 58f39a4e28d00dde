/*
 * Fills the two stacked card layouts of the random-profile screen from the data controller. The
 * current user goes into the first card and the next user into the second, and a missing user
 * hides its card. For each user it builds a name line, then label and value text rows from the
 * controller's field definitions. It applies theme colors and the card border, and loads the
 * avatar into the card's SimpleDraweeView. The connect and ignore buttons are hidden when there is
 * no current user.
 */
package com.lorvator.client.functional.networking.connections.random;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.UserProfileDefinition;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RandomPageViewBinder {
    private static final String TAG = RandomPageViewBinder.class.getSimpleName();

    LinearLayout firstCard;
    LinearLayout secondCard;
    Button connectBtn;
    Button ignoreBtn;

    public RandomPageViewBinder(View rootView, RandomUserDataController dataGenerator) {

        firstCard = (LinearLayout) rootView.findViewById(R.id.first_card);
        secondCard = (LinearLayout) rootView.findViewById(R.id.second_card);
        connectBtn = (Button) rootView.findViewById(R.id.connect_btn);
        ignoreBtn = (Button) rootView.findViewById(R.id.ignore_btn);

        wireUserAndView(dataGenerator, dataGenerator.getCurrentUser(), firstCard);
        wireUserAndView(dataGenerator, dataGenerator.getNextUser(), secondCard);

        // With no current user, both action buttons are set to GONE and take no space in the
        // layout.
        if (dataGenerator.getCurrentUser() == null) {
            connectBtn.setVisibility(View.GONE);
            ignoreBtn.setVisibility(View.GONE);
        }

    }


    /**
     * A null user only hides the card. A non-null user makes it visible again and appends new
     * views to it without removing views added by an earlier call.
     */
    public void wireUserAndView(RandomUserDataController dataGenerator, NetworkUser user, LinearLayout cardLayout) {
        if (user != null) {
            initLayoutWithFields(cardLayout, dataGenerator, user);
        } else {
            cardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires at least two field definitions: entries 0 and 1 are joined with a space to form the
     * name line, and entries from index 2 on become label and value rows.
     */
    private void initLayoutWithFields(LinearLayout card, RandomUserDataController dataGenerator, NetworkUser topUser) {
        List<UserProfileDefinition> fieldDefinitions = dataGenerator.fieldDefinition;
        card.setVisibility(View.VISIBLE);
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        String fullNAme = topUser.getFieldValueByFieldId(fieldDefinitions.get(0).getId()) + " " + topUser.getFieldValueByFieldId(fieldDefinitions.get(1).getId());

        TextView tvFullName = new TextView(card.getContext());
        tvFullName.setText(fullNAme);
        tvFullName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int textColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_NAME_COLOR, Color.BLACK);
        tvFullName.setTextColor(textColor);

        card.addView(tvFullName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // This is the insertion point for rows that have values. It starts right after the name
        // line and advances by two per filled field, so filled rows stay ahead of empty ones
        // appended at the end. Example: with 3 children here, a filled field lands at 3 and 4, an
        // empty one is appended at 5 and 6, and the next filled field is inserted at 5 and 6,
        // which pushes the empty pair to 7 and 8.
        int lastVisibleChildIndex = card.getChildCount();

        for (int i = 2; i < fieldDefinitions.size(); i++) {
            TextView tvMeta = new TextView(card.getContext());
            UserProfileDefinition definition = fieldDefinitions.get(i);
            int textMetaColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_FIELD_NAME_COLOR, Color.BLACK);
            tvMeta.setText(definition.getName());
            tvMeta.setTextColor(textMetaColor);
            final LinearLayout.LayoutParams textItemInCardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvData = new TextView(card.getContext());
            String textValue = topUser.getFieldValueByFieldId(definition.getId());
            tvData.setText(textValue);
            int textDataColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_FIELD_VALUE_COLOR, Color.BLACK);
            tvData.setTextColor(textDataColor);
            // Linkify.ALL turns recognized patterns in the value, such as web addresses, emails
            // and phone numbers, into clickable links.
            Linkify.addLinks(tvData, Linkify.ALL);
            if (!TextUtils.isEmpty(textValue)) {
                card.addView(tvMeta, lastVisibleChildIndex++, textItemInCardParams);
                card.addView(tvData, lastVisibleChildIndex++, textItemInCardParams);
            } else {
                // empty fields are appended at the end and kept invisible
                card.addView(tvMeta, card.getChildCount(), textItemInCardParams);
                card.addView(tvData, card.getChildCount(), textItemInCardParams);
                // The rows are set INVISIBLE rather than GONE, so empty rows still take up their
                // space in the card.
                tvData.setVisibility(View.INVISIBLE);
                tvMeta.setVisibility(View.INVISIBLE);
            }

        }

        customizeCard(card);

        final SimpleDraweeView userImageDrawee = (SimpleDraweeView) card.findViewById(R.id.imageId);
        // The avatar is shown in the card's own imageId child, which customizeCard has already
        // rounded.
        final Uri avatarUri = Uri.parse(topUser.getAvatar());
        userImageDrawee.setImageURI(avatarUri);
    }


    private void customizeCard(ViewGroup userCard) {
        if (userCard != null) {
            ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();

            int backgroundCardColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_CARD_BACKGROUND_COLOR, Color.WHITE);
            // The card's background must be a GradientDrawable. It is restyled in place with a 5
            // px themed stroke and, at the end, the themed fill color.
            GradientDrawable gradientDrawable = ((GradientDrawable) userCard.getBackground());
            Log.v(TAG, TAG + " jj shapeDrawable " + gradientDrawable);
            int borderColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_CARD_BORDER_COLOR, 0);
            gradientDrawable.setStroke(5, borderColor);
            userCard.setBackgroundDrawable(gradientDrawable);


            int rawBorderAvatarColor = LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_AVATAR_BORDER_COLOR, Color.WHITE);
            final SimpleDraweeView userImageDrawee = (SimpleDraweeView) userCard.findViewById(R.id.imageId);
            // Avatar rounding uses the themed background color with a white fallback, while the
            // fill below falls back to the milky color resource when the theme has no value.
            CommonUtilities.makeRoundImage(userImageDrawee, backgroundCardColor, rawBorderAvatarColor);


            int bgCardColor = themeManager.getColor(ThemeManager.RandomProfileThemeKeys.USER_NETWORK_RANDOM_PROFILE_CARD_BACKGROUND_COLOR, userCard.getResources().getColor(R.color.milky));
            gradientDrawable.setColor(bgCardColor);

        }

    }
}
