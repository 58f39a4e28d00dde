/*
 * List fragment that shows either the user's connections or connection candidates for a page.
 * onActivityCreated reads the page argument, derives from it which list to show and the cursor
 * column names, sets up the bars and the empty view, then sends a Retrofit request. A successful
 * response is sorted by last name, turned into a NetworkUsersMatrixCursor and bound through a
 * SectionResourceCursorAdapter with a view binder and an alphabetic section indexer. A failure
 * shows a retry snackbar. Tapping a row copies its columns into a Bundle and opens the user
 * profile screen.
 */
package com.lorvator.client.functional.networking.connections;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.LorvatorPrimaryView;
import com.lorvator.client.MainActivity;
import com.lorvator.client.PrimaryLayoutHelper;
import com.lorvator.client.R;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.view.StreamNoContentView;
import com.lorvator.client.view.alphabeticlist.AlphabeticListView;
import com.lorvator.client.view.alphabeticlist.SectionIndexerImpl;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.retrofit_2.RetrofitHelperInternal;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectionsResponse;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.NetworkUserComparator;
import com.lorvator.service.model.UserProfileDefinition;
import com.talvovex.SVProgressHUD;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkingBaseFragment extends ListFragment implements LorvatorPrimaryView{

    private static final String TAG = NetworkingBaseFragment.class.getSimpleName();

    /**
     * Null when the arguments carry no page; the page-dependent setup is then skipped.
     */
    private AvailablePage page;
    /**
     * True selects connections, false candidates; only configureWithPage sets it.
     */
    private boolean myContacts;

    /**
     * Send request to get list of candidate for connection or already connections users from remote repository
     */
    private void loadUsersNetwork() {
        // Both callbacks check that the fragment is still valid before touching its activity,
        // since the response can arrive after the fragment has been detached.
        Callback<NetworkingConnectionsResponse> requestListener = new Callback<NetworkingConnectionsResponse>() {
            @Override
            public void onResponse(Call<NetworkingConnectionsResponse> call, Response<NetworkingConnectionsResponse> response) {
                Log.v(TAG, TAG+" jj onRequest Success "+response.body());
                // A null body, as with an error status, is passed to onFailure with the error body
                // text; if reading that text throws, the exception is only printed and no snackbar
                // appears.
                if (response.body() != null) {
                    if(!LifeCycleUtils.isFragmentValid(NetworkingBaseFragment.this)){
                        Log.w(TAG, TAG + " jj onRequest Success but fragment is unavailable ");
                        return;
                    }
                    SVProgressHUD.dismiss(NetworkingBaseFragment.this.getActivity());
                    List<NetworkUser> networkUsers = NetworkUser.saveUsers(response.body());
                    // Sorting by last name before building the cursor gives the alphabetic section
                    // indexer its rows in order.
                    Collections.sort(networkUsers, new NetworkUserComparator(NetworkUserComparator.ComparingStrategy.LAST_NAME));
                    acceptSectionAdapter(networkUsers);
                }else{
                    try {
                        onFailure(call, new RuntimeException("responsebody is null. Error body "+(response.errorBody() != null ? response.errorBody().string() : null)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<NetworkingConnectionsResponse> call, Throwable t) {
                Log.v(TAG, TAG+" jj onRequest Failure "+t.getMessage());
                if(!LifeCycleUtils.isFragmentValid(NetworkingBaseFragment.this)){
                    return;
                }
                SVProgressHUD.dismiss(NetworkingBaseFragment.this.getActivity());
                ActionClickListener clickListener= new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Retry repeats the request, which shows the loading HUD again.
                        loadUsersNetwork();
                    }
                };
                CommonUtilities.showSnackBarBadInternetConnection(NetworkingBaseFragment.this.getActivity(), clickListener);
            }
        };
        // myContacts becomes true only after configureWithPage has run with a non-null page, so
        // page is non-null here; candidates may be requested with a null page id.
        if(myContacts) {
            RetrofitHelperInternal.requestConnections(requestListener, page.getRemoteId());
        } else {
            RetrofitHelperInternal.requestConnectionCandidates(requestListener, page != null ? page.getRemoteId() : null);
        }
        // The HUD is shown after the request is dispatched and only while the fragment is valid;
        // dismissing first leaves a single HUD on screen when this runs again on retry.
        if(!LifeCycleUtils.isFragmentValid(this)){
            Log.w(TAG, "fragment is unavailable ");
            return;
        }
        SVProgressHUD.dismiss(getActivity());
        SVProgressHUD.showInView(getActivity(), "Loading users", true);
    }

    private PrimaryLayoutHelper layoutHelper;
    /**
     * The order must match the first three values NetworkUsersMatrixCursor puts in each row, and
     * "_id" is the column name CursorAdapter requires.
     */
    private final String[] definedColumnNames =
            new String[] {"_id", "avatar", "connectionStatus"};
    /**
     * Filled by configureColumnNames; holds only the fixed names when no page was passed.
     */
    private final ArrayList<String> columnNames = new ArrayList();
    /**
     * Null until configureWithPage or acceptSectionAdapter assigns it.
     */
    private List<UserProfileDefinition> sortedUserProfileDefinitions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_networking_base, container, false);
        UserNetworkingThemeCustomizer.customizeUserNetworkBackgroundColor(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments bundle must exist; a missing page entry only leaves page null.
        page = (AvailablePage) getArguments().getSerializable("com.lorvator.PARAM_PAGE");
        if (page != null) {
            // The page read from the arguments is attached to the application's session before
            // configureWithPage reads its campaign package.
            page.__setDaoSession(LorvatorApplication.getSession());
            configureWithPage(page);
        }
        getListView().setFastScrollEnabled(true);
        // Casts the host to MainActivity, so this fragment works only inside that activity.
        layoutHelper = new PrimaryLayoutHelper(getView(), (MainActivity) getActivity())
                .setEnableNavbar(true)
                .setEnableTabbar(true);
        layoutHelper.setPage(page);
        configureEmpty(page);

        LorvatorApplication.trackBreadcrumb("NetworkingFragment:onActivityCreated() ");
        getListView().setOnItemClickListener(new DrawerItemClickListener());
        UserNetworkingThemeCustomizer.customizeListViewDivider(getListView());
        View tabDidviderView = layoutHelper.getTabbarKeylineBottom();
        layoutHelper.configureNavbar();
        layoutHelper.configureTabbar();
        UserNetworkingThemeCustomizer.customizeTabbarDivider(tabDidviderView);
        tabDidviderView.setVisibility(View.VISIBLE);
        // The request is sent last, once the list, its empty view and the bars are set up.
        loadUsersNetwork();
    }

    private void configureWithPage(AvailablePage aPage) {
        knowMyListOrCandidates(aPage);
        sortedUserProfileDefinitions = aPage.getCampaignPackage().getSortedUserProfileDefinitions();
        // With definitions First Name and Last Name, the columns are _id, avatar,
        // connectionStatus, First Name, Last Name, matching the value order in each cursor row.
        configureColumnNames(sortedUserProfileDefinitions);
    }

    private void configureColumnNames(List<UserProfileDefinition> sortedUserProfileDefinitions) {
        // Clearing first lets repeated calls rebuild the list instead of appending duplicates.
        columnNames.clear();
        columnNames.addAll(Arrays.asList(definedColumnNames));
        for (UserProfileDefinition definedField : sortedUserProfileDefinitions) {
            columnNames.add(definedField.getName());
        }
    }

    private void knowMyListOrCandidates(AvailablePage aPage) {
        // Exact string match; any other layout value means the candidates list.
        myContacts = aPage.getLayout().equals("userMessagingMyContacts");
    }

    @Override
    public void configureWithRefresh(Bundle bundle) {
    }

    private void configureEmpty(AvailablePage page) {
        View emptyView = getNoContentView(page);
        ((ViewGroup)getListView().getParent()).addView(emptyView);
        // The empty view is added to the list's parent first because setEmptyView only toggles its
        // visibility; it shows while the adapter has no rows.
        getListView().setEmptyView(emptyView);
    }

    private View getNoContentView(AvailablePage page){
        return new StreamNoContentView(getActivity(), page);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading HUD when the fragment stops, so it does not stay over another screen.
        if(LifeCycleUtils.isFragmentValid(NetworkingBaseFragment.this)) {
            SVProgressHUD.dismiss(getActivity());
        }
    }

    /**
     * Expects configureWithPage to have run; without a page, an empty definition list is used.
     */
    protected void acceptSectionAdapter(List<NetworkUser> networkUsers) {
        // The response may arrive after the fragment has left its activity.
        if (getActivity() == null) {
            Log.i(TAG, TAG+" activity is null");
            return;
        }
        // Without a page the definitions stay empty, so the cursor has only the three fixed
        // columns.
        if (sortedUserProfileDefinitions == null) {
            sortedUserProfileDefinitions = new ArrayList<UserProfileDefinition>();
            configureColumnNames(sortedUserProfileDefinitions);
        }
        // The array keeps the column order, which the cursor needs to pair names with row values.
        final String[] columnNamesArray = columnNames.toArray(new String[0]);
        final NetworkUsersMatrixCursor matrixUsersCursor =
                NetworkUsersMatrixCursor.createUserCursor(columnNamesArray, networkUsers, sortedUserProfileDefinitions);
        final CustomViewBinder binder;
        // The binder follows the same connections-or-candidates choice as the request.
        if(myContacts) {
            binder = new UserConnectionsViewBinder(networkUsers, sortedUserProfileDefinitions);
        }else{
            binder = new UserCandidatesViewBinder(networkUsers, sortedUserProfileDefinitions);
        }
        final SectionResourceCursorAdapter resourceCursorAdapter = new SectionResourceCursorAdapter(getActivity(),
                matrixUsersCursor, binder);

        // keep the scroll position across the adapter swap
        Parcelable state = getListView().onSaveInstanceState();

        setListAdapter(resourceCursorAdapter);
        getListView().onRestoreInstanceState(state);

        // getColumnIndex gives -1 when no profile definition is named Last Name, as when there is
        // no page; that value is passed unchanged to the indexer.
        int postTextColumnIndex = matrixUsersCursor.getColumnIndex("Last Name");
        final SectionIndexerImpl sectionIndexer = new SectionIndexerImpl(getActivity(), resourceCursorAdapter, postTextColumnIndex);
        // The same indexer instance goes to the adapter, the list view and the binder.
        resourceCursorAdapter.setSectionIndexer(sectionIndexer);
        setSectionIndexer(sectionIndexer);
        binder.setSectionIndexer(sectionIndexer);
    }

    private void setSectionIndexer(SectionIndexer sectionIndexer){
        ListView listView = getListView();
        // Only an AlphabeticListView receives the indexer; a plain ListView keeps just the fast
        // scroll enabled earlier.
        if(listView instanceof AlphabeticListView){
            AlphabeticListView indexableListView = (AlphabeticListView) listView;
            indexableListView.setFastScrollEnabled(true);
            indexableListView.setSectionIndexer(sectionIndexer);
        }
    }

    public PrimaryLayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
            Log.v(TAG, TAG+" onItemClick "+position);
            MainActivity mainActivity = ((MainActivity) getActivity());
            Adapter adapter = parent.getAdapter();
            if(adapter != null){
                // The cursor adapter returns its cursor moved to this row; each column is copied
                // as a string under its own name, such as _id, avatar, connectionStatus and each
                // profile field.
                Cursor userCursor = (Cursor)adapter.getItem(position);
                Bundle userInfo = new Bundle();
                for(int i = 0; i< userCursor.getColumnCount(); i++){
                    Log.v(TAG, TAG+" jj onItemClick userCursor columnName "+userCursor.getColumnName(i)+" value "+userCursor.getString(i));
                    userInfo.putString(userCursor.getColumnName(i), userCursor.getString(i));
                }
                mainActivity.showUserProfileDetailedFragment(userInfo);
            }
        }

    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // After destroy, getLayoutHelper returns null.
        layoutHelper = null;
        super.onDestroy();
    }

}
