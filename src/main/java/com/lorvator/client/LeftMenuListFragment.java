/*
 * Builds the left navigation menu: a list with themed dividers, an optional background image
 * behind it, and handling for row taps. onCreateView sets the inherited theme key fields, inflates
 * the layout, and loads the background image from the left menu page's component JSON. It then
 * styles the list dividers from the theme and creates a PrimaryLayoutHelper with the navbar only.
 * A double tap on the navbar restarts at the bootstrap screen, but only when the environment
 * enables the simulator flag. Tapping a row rebuilds an AvailablePage from the cursor and resolves
 * its effective page. The page is then either opened as a URL in an external app or passed to
 * MainActivity to show as the top primary fragment.
 */
package com.lorvator.client;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvator.client.view.utils.DisplayUtils;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasavan.android.listener.DoubleClickListener;

import java.util.Map;

import org.json.JSONObject;

public class LeftMenuListFragment extends MenuListFragment {
    public static final String TAG = LeftMenuListFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ThemeManager themeManager = LorvatorApplication.getInstance().getThemeManager();
        themeBackgroundColorKey = ThemeManager.LeftMenuThemeKeys.BACKGROUND_COLOR.getValue();
        // The unselected option background uses the same key as the menu background, so both
        // resolve to the same colour.
        themeBackgroundColorOptionKey = ThemeManager.LeftMenuThemeKeys.BACKGROUND_COLOR.getValue();
        themeForegroundColorOptionKey = ThemeManager.LeftMenuThemeKeys.TEXT_COLOR.getValue();
        themeBackgroundColorOptionSelectedKey = ThemeManager.LeftMenuThemeKeys.HIGHLIGHT_BACKGROUND_COLOR.getValue();
        themeForegroundColorOptionSelectedKey = ThemeManager.LeftMenuThemeKeys.HIGHLIGHT_TEXT_COLOR.getValue();
        // The follow-button key is taken from the right menu's key set.
        themeButtonColorFollowKey = ThemeManager.RightMenuThemeKeys.BUTTON_COLOR_FOLLOW_KEY.getValue();

        View rootView;

        rootView = inflater.inflate(R.layout.fragment_menu_left, container, false);

        // Must run after inflation because it looks up the background view inside rootView. It
        // returns quietly when no image is configured.
        initBackgroundMenuIfSet(rootView);

        listView = (ListView) rootView.findViewById(R.id.menulist_listview);

        Integer separatorColor = themeManager.getColor(ThemeManager.LeftMenuThemeKeys.VOICE_SEPARATOR_KEYLINE_COLOR);

        // An alpha of 0 means a fully transparent keyline, so the divider is removed rather than
        // drawn invisibly. Otherwise a divider of that colour, 1 pixel high, is used.
        if(Color.alpha(separatorColor) != 0) {  //not transparent
            listView.setDivider(new ColorDrawable(separatorColor));
            listView.setDividerHeight(1);
        }else{
            listView.setDivider(null);
        }

        layoutHelper = new PrimaryLayoutHelper(rootView,
                (MainActivity) getActivity()).setEnableNavbar(true)
                .setEnableTabbar(false);

        // A single tap on the navbar does nothing; only a double tap reaches clickGo.
        layoutHelper.getNavbarView().setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) { }

            @Override
            public void onDoubleClick(View v) {
                clickGo(v);
            }
        });

        return rootView;
    }


    @Override
    protected void initBackgroundMenuIfSet(View rootView) {

        AvailablePage leftDrawerPage = null;
        // Any exception while finding the page logs and returns, leaving the background view as
        // inflated.
        try {
            leftDrawerPage = AvailablePage.leftMenuPage(LorvatorApplication
                            .getSession(), LorvatorApplication.getInstance()
                            .getActiveOuterCampaignPackage());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, TAG + " jj initBackgroundMenuIfSet error while finding left drawer page");
            return;
        }


        if (leftDrawerPage != null) {
            String componentData = leftDrawerPage.getComponentData();

            // TextUtils.isEmpty covers both null and "", so a page without component data sets no
            // background.
            if (TextUtils.isEmpty(componentData)) { // nothing to parse
                return;
            }

            // has component data, lets parse
            try {
                JSONObject jsonObj = new JSONObject(componentData);
                // getJSONObject throws when the background image object is missing, which lands in
                // the catch below. The inner fields use optString, which gives "" for a missing
                // key.
                JSONObject bgImageObject = jsonObj
                        .getJSONObject(Constants.BACKGROUND_IMAGE_JSON_KEY);

                String displayMode = bgImageObject
                        .optString(Constants.BACKGROUND_IMAGE_DISPLAY_JSON_KEY);
                String url_android_hd = bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_HD_JSON_KEY);
                String url_android_quadhd = bgImageObject.optString(Constants.BACKGROUND_IMAGE_URL_QUAD_HD_JSON_KEY);
                boolean isHighestQuadhdDeviceResolution = DisplayUtils.isHighestQuadHdDeviceResolution(getActivity());
                Log.v(TAG, TAG + " jj initBackgroundMenuIfSet isHighest Quad HD resolution " + isHighestQuadhdDeviceResolution);
                // Quad HD devices take the quad HD url and all others take the HD url. If the
                // chosen url is empty, no image is set, even when the other url is present.
                String url_android = (isHighestQuadhdDeviceResolution ? url_android_quadhd : url_android_hd);

                if (!TextUtils.isEmpty(url_android))
                    configureUnderCover(rootView, url_android, displayMode);

            }
            catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, TAG + " jj initBackgroundMenuIfSet exception " + e);
            }
        }
        else {
            Log.e(TAG, TAG + " jj initBackgroundMenuIfSet left drawer page is null");
        }
    }

    /**
     * Starts with FOCUS_CROP, which crops to fill the view while keeping a focus point in view.
     * The display mode picks that point as fractions of width and height; for example, crop-both
     * gives (0.5, 0.5), the centre. The fit-XY mode switches to stretching instead.
     */
    private void configureUnderCover(View rootView, String uriStr,
                                     String displayMode) {
        Uri imageUri = null;
        SimpleDraweeView drawee = (SimpleDraweeView) rootView
                .findViewById(R.id.background_image_menu_under_cover);
        drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        float focusX = 0;
        float focusY = 0;
        Log.v(TAG, TAG + " jj configureUnderCover " + displayMode);
        if (!TextUtils.isEmpty(displayMode)) {
            // An empty or unrecognised mode keeps FOCUS_CROP with the starting focus of (0, 0),
            // the same values the first branch sets.
            if (Constants.BACKGROUND_IMAGE_DISPLAY_MODE_CROP_BOTTOM_JSON_KEY
                    .equals(displayMode)) {
                focusX = (float) 0.0;
                focusY = (float) 0.0;
            }
            else if (Constants.BACKGROUND_IMAGE_DISPLAY_MODE_CROP_TOP_JSON_KEY
                    .equals(displayMode)) {
                focusX = (float) 0.0;
                focusY = (float) 1.0;
            }
            else if (Constants.BACKGROUND_IMAGE_DISPLAY_MODE_CROP_BOTH_JSON_KEY
                    .equals(displayMode)) {
                focusX = (float) 0.5;
                focusY = (float) 0.5;
            }
            else if (Constants.BACKGROUND_IMAGE_DISPLAY_MODE_FITXY_JSON_KEY
                    .equals(displayMode)) {
                drawee.getHierarchy().setActualImageScaleType(
                        ScalingUtils.ScaleType.FIT_XY);
            }
        }

        try {
            imageUri = Uri.parse(uriStr);
        }
        catch (Exception e) {
            Log.w(TAG, TAG
                    + " jj configureUnderCover exception during uri retrieving "
                    + uriStr);
        }

        if (imageUri != null) {
            PointF point = new PointF(focusX, focusY);
            Log.v(TAG, TAG + " jj configureUnderCover point " + point
                    + " image uri " + imageUri);
            // The focus point is set on the hierarchy before the image URI, so it applies to the
            // image that loads.
            drawee.getHierarchy().setActualImageFocusPoint(point);
            drawee.setImageURI(imageUri);
        }
    }

    @Override
    protected void configureCellClick() {
        listView.setOnItemClickListener(new LeftDrawerItemClickListener());
    }

    @Override
    public int getDefaultSourceImageWidth(AvailablePage page) {
        // Falls back to 274 when the page has no width or a width of zero or less. For example,
        // 320 returns 320, while null or 0 returns 274.
        return (page.getMenuOptionBackgroundImageWidth() != null) && (page.getMenuOptionBackgroundImageWidth()>0) ? page.getMenuOptionBackgroundImageWidth() : 274;
    }

    /* The click listener for ListView in the navigation drawer */
    private class LeftDrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            // The adapter returns its cursor moved to the tapped row.
            Cursor c = (Cursor) listView.getAdapter().getItem(position);

            // read dao object from cursor
            AvailablePage apage = LorvatorApplication.getSession()
                    .getAvailablePageDao().readEntity(c, 0);

            if (apage == null) {
                Log.e(TAG,
                        String.format("LeftDrawer page error %s",
                                String.valueOf(position)));
            }
            else {
                // resolve the effective page

                AvailablePage effectivePage = AvailablePage.effectivePage(apage,
                        LorvatorApplication.getSession());

                // performMenuOption logs and does nothing when the resolved page is null.
                performMenuOption(effectivePage);

            }
        }
    }

    private void performMenuOption(AvailablePage effectivePage) {
        if (effectivePage != null) {

            // The webview component map may be absent. The external flag counts only when the map
            // holds the key with a value of true.
            Map<String, Object> webviewMap = effectivePage.getComponentDataMap("webview");
            Boolean openInExternal = false;
            if(webviewMap != null &&
                    webviewMap.containsKey("openInExternalEnabled") &&
                    (Boolean)webviewMap.get("openInExternalEnabled") == true){
                openInExternal = true;
            }

            //Open the webview in external browser
            if(effectivePage.getRemoteId().equals("14202") || openInExternal){
                try {
                    // A null url, or no app able to handle the view intent, throws inside this try
                    // and is only logged.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(effectivePage.getUrl()));
                    startActivity(i);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
            else {
                ((MainActivity) getActivity()).selectPrimaryFragmentPageTop(effectivePage);
            }
        }
        else {
            Log.e(TAG, "LeftDrawer effective page error ");
        }
    }


    public void clickGo(View v) {
        // The environment flag defaults to false, so without it a double tap on the navbar does
        // nothing.
        Boolean isEnabledSimulator = LorvatorApplication.getInstance().getEnv().getBoolean("enable_simulator", false);
        if(!isEnabledSimulator)
            return;

        // Starts the bootstrap activity and then finishes the current one, so back does not return
        // to this menu.
        Intent intent = new Intent(getActivity(), BootstrapActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
