/*
 * Builds its view in code on every onCreateView. The view is a vertical layout with 16 dp padding,
 * holding the page title from the AvailablePage argument, a user line, a campaign-code line and a
 * button that opens the login screen. Values are read once when the view is built, so a later
 * sign-in shows only after the view is rebuilt.
 */
package com.lorvator.client.view.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.service.model.AvailablePage;

/**
 * The page for layout "lorvatorSettings": the page's title, then what the app keeps as the
 * user's settings, the signed-in user and the campaign code, and a button to the login screen,
 * where the user signs in or out.
 */
public class SettingsPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = LorvatorApplication.getInstance().dpToPx(16);
        root.setPadding(padding, padding, padding, padding);

        // Arguments are optional; with no arguments or no page under this key, the title stays
        // empty.
        AvailablePage page = getArguments() == null ? null : (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        TextView title = new TextView(getActivity());
        title.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        title.setText(page != null ? page.getTitle() : null);
        root.addView(title);

        LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
        // This permission decides signed-in; a signed-in user without a name shows "Signed in".
        boolean signedIn = user.isSocialInteractionPermitted();
        addSetting(root, "User", !signedIn ? "Not signed in" : user.getFacebookUserName() != null ? user.getFacebookUserName() : "Signed in");
        // A null code is printed as "null" by the string concatenation in addSetting.
        addSetting(root, "Campaign code", LorvatorApplication.getInstance().getOuterCouponCode());

        Button login = new Button(getActivity());
        login.setText(signedIn ? "Log out" : "Log in");
        // Log in and log out take the same action; the login screen handles both.
        login.setOnClickListener(v -> LorvatorApplication.getInstance().showLogin(getActivity()));
        root.addView(login);
        return root;
    }

    private void addSetting(LinearLayout root, String name, String value) {
        TextView setting = new TextView(getActivity());
        // Each setting is one "name: value" line.
        setting.setText(name + ": " + value);
        root.addView(setting);
    }
}
