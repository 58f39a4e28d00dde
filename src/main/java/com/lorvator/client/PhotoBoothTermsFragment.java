/*
 * Shows themed terms text on a screen with navbar and tabbar, taking its page from the arguments
 * and forwarding media and sync-queue broadcasts to the layout helper while its view exists.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.service.model.AvailablePage;

public class PhotoBoothTermsFragment extends Fragment {
    private static final String TAG = PhotoBoothTermsFragment.class.getSimpleName();
    private PrimaryLayoutHelper layoutHelper;
	public AvailablePage page = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photobooth_terms, container, false);
        layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity)getActivity())
                .setEnableNavbar(true)
                .setEnableTabbar(true);
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page is the gallery page passed in by the landing screen and may be null, in which
        // case the layout helper gets no page or arguments.
        AvailablePage page = (AvailablePage)getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
        }

        layoutHelper.configureNavbar();
        IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
        intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
        // Paired with the unregister in onDestroyView, so no broadcast reaches a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        TextView tv = (TextView)getView().findViewById(R.id.textViewTerms);
        // Falls back to an empty text when the theme has no terms content.
        tv.setText(LorvatorApplication.getInstance().getThemeManager().getString("photoboothTermsContentName", ""));
        tv.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("photoboothTermsPageTextColor"));
        tv.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("photoboothTermsPageBackgroundColor"));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    public void configureWithPage(AvailablePage page) {
		this.page = page;
        // The layout helper is given the page and the fragment's arguments here, before
        // configureNavbar runs in onActivityCreated.
        layoutHelper.page = page;
        layoutHelper.setArguments(this.getArguments());
    }

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until onCreateView has built the layout helper.
            if (getLayoutHelper() != null)
                getLayoutHelper().onBroadcastReceive(context, intent);
        }
    };
}
