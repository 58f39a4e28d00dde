/*
 * Shows the campaign link rows in the right navigation drawer and, when a row is tapped, queues a
 * download of the matching campaign package. onCreateView only finds the list. onActivityCreated
 * then takes both DAOs from the application session, opens a cursor over the campaign link table
 * and binds its name column to a plain one-line list item. The click listener reads the tapped
 * row's coupon, looks for a cached package and enqueues a sync task. The cursor field is shared by
 * the adapter and the listener, and it is closed when the view is destroyed.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lorvator.client.service.task.CampaignPackageSync;
import com.lorvator.service.model.CampaignLinkDao;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.CampaignPackageDao;
import com.brasavan.android.restapp.SoiDataSyncManager;

public class DrawerRightFragment extends Fragment {
	private static final String TAG = DrawerRightFragment.class.getSimpleName();
	public static Boolean DEBUG = false;
	private ListView listView;
	private CampaignLinkDao campaignLinkDao;
	private CampaignPackageDao campaignPackageDao;
	/**
	 * Owned by this fragment: updateCursor opens it, the adapter reads it, and onDestroyView
	 * closes and clears it.
	 */
	private Cursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_drawer_right,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.right_drawer);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		campaignLinkDao = LorvatorApplication.getSession().getCampaignLinkDao();
		campaignPackageDao = LorvatorApplication.getSession().getCampaignPackageDao();
		// Must run after both DAOs are set, because the query takes its table name and column list
		// from campaignLinkDao. It must also run before the adapter is built, because the adapter
		// takes this cursor.
		updateCursor();
		// The final flag of 0 turns off auto-requery and the content observer, so the list changes
		// only when the adapter is handed a new cursor.
		listView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
				new String[] { CampaignLinkDao.Properties.Name.columnName }, new int[] { android.R.id.text1 }, 0));
		listView.setOnItemClickListener(new DrawerItemClickListener());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and the reset below keep a second call from closing the cursor twice.
		// They also cover the case where no cursor was ever opened.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Replaces the cursor field with a fresh query over every column of the campaign link table.
	 * It does not close any cursor that was held before.
	 */
	private void updateCursor() {
		String orderBy = CampaignLinkDao.Properties.SortOrder.columnName
				+ " COLLATE LOCALIZED DESC";
		cursor = LorvatorApplication
				.getDb()
				.query(campaignLinkDao.getTablename(),
						campaignLinkDao.getAllColumns(), // selection
						null, // selectionArgs
						null, // groupBy
						null, // having
						null, // orderBy
						orderBy);
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The cursor adapter moves its cursor to the tapped position before returning it, so
			// reads from it give that row's values.
			Cursor blah = (Cursor) listView.getAdapter().getItem(position);
			String couponCode = blah.getString(cursor
					.getColumnIndex(CampaignLinkDao.Properties.Coupon.columnName));

			// The client code is the coupon with "cc" appended; for example, coupon "ABC" gives
			// "ABCcc". The same key is used for the cached lookup and for the sync task.
			String clientCode = String.format("%scc", couponCode);

			// unique() gives null when no package has this client code.
			CampaignPackage cached = campaignPackageDao.queryBuilder()
					.where(CampaignPackageDao.Properties.ClientCode.eq(clientCode))
					.unique();

			if (cached != null) {
				Bundle p = new Bundle();
				p.putString("com.lorvator.PARAM_CLIENT_CODE", clientCode);
				p.putString("com.lorvator.PARAM_PAGE_LAYOUT", "list");
			}

			// sync the campaign package
			CampaignPackageSync task = new CampaignPackageSync();
			// The download is enqueued on every tap, whether or not a cached package was found
			// above.
			task.setClientCode(clientCode);
			SoiDataSyncManager.getInstance().enqueueDownload(task);
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
			}
		}

	};
}
