/*
 * Lists campaigns that the user can switch into, and switches to one by client code.
 * configureSimulator builds the list from AvailablePage rows, which loadFromFile can first seed
 * from a bundled simulator.json asset, and then adds CampaignPackage rows whose code is not yet
 * listed. Tapping a row, pressing the button or finishing input in the text field ends in
 * requestSwitch. It shows a progress dialog, resets the user and lastUpdate, and enqueues a
 * CampaignPackageSync whose hooks either hand the code to the hosting SimulatorControl or show an
 * error dialog. When host selection is enabled, a long press opens a host picker whose choice
 * returns through onActivityResult.
 */
package com.lorvator.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvator.client.functional.networking.actions.utils.ActionsCacheCleaner;
import com.lorvator.client.service.task.CampaignPackageSync;
import com.lorvator.client.view.utils.LifeCycleUtils;
import com.lorvator.service.model.AvailablePage;
import com.lorvator.service.model.AvailablePageDao;
import com.lorvator.service.model.CampaignPackage;
import com.lorvator.service.model.DaoSession;
import com.lorvator.service.model.ThemeSetting;
import com.google.gson.Gson;
import com.brasavan.android.restapp.SoiApplicationEnv;
import com.brasavan.android.restapp.SoiDataSyncManager;
import com.brasavan.android.restapp.SoiSyncManagedList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulatorFragment extends ListFragment implements LorvatorPrimaryView {

    /**
     * Log tag, also used inside SelectHostDialogFragment's adapter logging.
     */
    public static final String TAG = SimulatorFragment.class.getSimpleName();
    /**
     * Holds DialogFragment's simple name, not this class's. The progress and error dialogs are
     * both shown under it, so getProgresDialogFragment finds whichever one is current and
     * closeDialog can dismiss it.
     */
    public static final String DIALOG_TAG = DialogFragment.class.getSimpleName();
    /**
     * Target request code given to the host picker and checked again in onActivityResult.
     */
    public static final int REQUEST_CODE = 5555;

    /**
     * Host activity captured in onAttach. The sync hooks and the dialog lookup read it, and they
     * check it for null because it is unset before attach.
     */
    private Activity activity;

    private EditText textCode;
    private Button button;
    private View rootView;

    /**
     * Keeps its own reference because the sync completion hook runs later and falls back to this
     * activity when getActivity() gives no controller.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Inflates the layout and, only when the environment enables host selection, shows the current
     * host name and installs the long-press host picker.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A retained instance survives configuration changes, so onAttach runs again with the new
        // activity and refreshes the stored field.
        setRetainInstance(true);
        Log.i(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_simulator, container, false);
        textCode = (EditText) rootView.findViewById(R.id.textAppCode);
        button = (Button) rootView.findViewById(R.id.buttonGo);

        if (SoiApplicationEnv.getInstance().isHostSelection()) {
            showSelectedHostName();
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SelectHostDialogFragment selectHostDialogFragment = SelectHostDialogFragment.newInstance();
                    // The dialog reports back by calling this fragment's onActivityResult with
                    // REQUEST_CODE, so the target must be set before show.
                    selectHostDialogFragment.setTargetFragment(SimulatorFragment.this, REQUEST_CODE);
                    selectHostDialogFragment.show(getFragmentManager(), "SelectHosts");
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }

        return rootView;
    }

    /**
     * Runs after the activity exists, because configureSimulator needs getActivity() for the
     * adapter and the list view from ListFragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the access-actions cache before the list is rebuilt.
        ActionsCacheCleaner.clearAccessActionsCache();

        configureSimulator();
    }

    /**
     * Copies the currently selected host name into the title view; called on creation and after a
     * new host is picked.
     */
    private void showSelectedHostName() {
        String hostNmae = SoiApplicationEnv.getInstance().getHostName();
        ((TextView) rootView.findViewById(R.id.textTitle)).setText(hostNmae);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "SimulatorFragment.onActivityResult");
        // -1 is Activity.RESULT_OK, the only code SelectHostDialogFragment sends; other results
        // and request codes leave the title unchanged.
        if (resultCode == -1 && REQUEST_CODE == requestCode) {
            showSelectedHostName();
        }
    }

    @Override
    public void configureWithRefresh(Bundle b) {

    }

    /**
     * Wires the text field and button to clickGo, then fills the list in two passes: file presets
     * first, then stored campaign packages. alreadyExistCodes keeps each client code to one row;
     * for example, a preset and a package that both use "democc" give only the preset row.
     */
    private void configureSimulator() {

        textCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Parsed as (event != null && key is Enter going down) || action is Done, so the Done action
                // triggers clickGo even when no key event comes with it. Returning false leaves
                // the event unconsumed.
                if (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    clickGo(null);
                }
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGo(v);
            }
        });

        // getView is overridden so each row shows the campaign name in labelCampaignName instead
        // of the tuple's toString().
        ArrayAdapter adapter =
                new ArrayAdapter<SimulatorTuple>(getActivity(), R.layout.simulator_fragment_listitem) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final View id = super.getView(position, convertView, parent);
                        TextView textView = (TextView) id.findViewById(R.id.labelCampaignName);
                        textView.setText(((SimulatorTuple) this.getItem(position)).campaignName);
                        return id;
                    }
                };

        // Seeded with every preset code so the package pass below can skip codes already shown;
        // contains is a linear scan.
        List<String> alreadyExistCodes = new ArrayList<>();
        List<AvailablePage> availablePages = loadFromFile();
        for (AvailablePage content : availablePages) {
            SimulatorTuple st = new SimulatorTuple();
            st.setCampaignName(content.getMenuTitle());
            st.setClientCode(content.getClientCode());
            st.setImageUrl(content.getMenuOptionBackgroundImage());
            adapter.add(st);
            alreadyExistCodes.add(content.getClientCode());

        }


        // Loads every campaign package from the session, with no filter or ordering.
        List<CampaignPackage> campaignPackages = LorvatorApplication.getSession().getCampaignPackageDao().queryBuilder().list();
        for (CampaignPackage campaign : campaignPackages) {

            SimulatorTuple st = new SimulatorTuple();

            campaign.resetAvilablePages();
            if (alreadyExistCodes.contains(campaign.getClientCode())) {
                continue;
            }

            // Packages with no available pages are left out of the list and not recorded as seen.
            if (campaign.getAvilablePages().size() > 0) {
                String url = null;

                // Indexes theme settings by key; a later setting with the same key replaces an
                // earlier one.
                Map<String, ThemeSetting> themeSettingMap = new HashMap<>();
                for (ThemeSetting themeSetting : campaign.getThemeSettings()) {
                    themeSettingMap.put(themeSetting.getKey(), themeSetting);
                }

                // Without a streamHeaderCentreImage setting the row keeps a null image URL.
                if (themeSettingMap.containsKey("streamHeaderCentreImage")) {
                    url = themeSettingMap.get("streamHeaderCentreImage").getValueString();
                }

                st.setCampaignName(campaign.getName());
                st.setClientCode(campaign.getClientCode());
                st.setImageUrl(url);
                adapter.add(st);
                alreadyExistCodes.add(campaign.getClientCode());
            }
        }

        setListAdapter(adapter);

        // Row taps go through ItemClickListener, which reads the tuple back from this adapter by
        // position.
        getListView().setOnItemClickListener(new ItemClickListener());
    }

    /**
     * When the enable_simulator_file_presets flag is false (also its default), returns an empty
     * list without touching the database. Otherwise it parses the asset, merges it into the
     * AvailablePage table, and returns every stored row whose component type is simulatorOption.
     */
    private List<AvailablePage> loadFromFile() {

        List<AvailablePage> availablePages;
        if (!LorvatorApplication.getInstance().getEnv().getBoolean("enable_simulator_file_presets", false)) {
            // Don't load any predefined pages
            availablePages = new ArrayList<>();
        } else {
            List<Map<String, Object>> importArray = null;
            Reader reader2 = null;
            try {
                Resources r = getResources();
                InputStream is = r.getAssets().open("simulator.json");
                reader2 = new BufferedReader(new InputStreamReader(is));
                // Gson with a raw List.class yields a list of maps for JSON objects, and JSON
                // numbers become Double. On any failure importArray stays null and is still passed
                // to processJson.
                importArray = new Gson().fromJson(reader2, List.class);

            } catch (Exception e) {
                Log.e(TAG, "Error parser json", e);
            } finally {
                if (reader2 != null) {
                    try {
                        reader2.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing json", e);
                    }
                }
            }

            final List<AvailablePage> mImportedAvailablePages =
                    new ArrayList<AvailablePage>();


            final List<AvailablePage> avilablePagesToDelete = new ArrayList<AvailablePage>();
            // Matches stored simulatorOption pages to imported entries by comparing getRemoteId()
            // with each map's "remoteId". Existing matches go through updateFromJson, new entries
            // through createFromJson, and delete returns null without touching anything.
            SoiSyncManagedList managedList = new SoiSyncManagedList<AvailablePage, Object>() {
                @Override
                public List<AvailablePage> getCurrent() {
                    return LorvatorApplication.getSession().getAvailablePageDao().queryBuilder()
                            .where(AvailablePageDao.Properties.ComponentType.eq("simulatorOption"))
                            .list();
                }

                @Override
                public String getCurrentIdentifier(AvailablePage object) {
                    return object.getRemoteId();
                }

                @Override
                public String getImportIdentifer(Map<String, Object> object) {
                    return (String) object.get("remoteId");
                }

                @Override
                public AvailablePage delete(DaoSession session, Object whole,
                                            AvailablePage updateObject) {
                    return null;
                }

                @Override
                public AvailablePage updateFromJson(DaoSession session, Map<String, Object> json,
                                                    Object whole, AvailablePage updateObject) {

                    AvailablePage availablePage =
                            AvailablePage.updateFromJson(session, json, null, updateObject);
                    return availablePage;
                }

                @Override
                public AvailablePage createFromJson(DaoSession session, Map<String, Object> json,
                                                    Object whole) {
                    AvailablePage availablePage =
                            AvailablePage.createFromJson(session, json, null);
                    // New pages are only collected here; they are written afterwards in one batch.
                    mImportedAvailablePages.add(availablePage);

                    return availablePage;
                }
            };
            managedList.processJson(LorvatorApplication.getSession(), importArray, null);

            if (avilablePagesToDelete.size() > 0) {
                LorvatorApplication.getSession().getAvailablePageDao().deleteInTx(avilablePagesToDelete);

            }


            // A single transaction inserts the new pages, replacing any row with the same key.
            if (mImportedAvailablePages.size() > 0) {
                LorvatorApplication.getSession().getAvailablePageDao()
                        .insertOrReplaceInTx(mImportedAvailablePages);
            }

            // Re-querying returns the updated existing rows together with the newly inserted ones,
            // in database order.
            availablePages = LorvatorApplication.getSession().getAvailablePageDao().queryBuilder()
                    .where(AvailablePageDao.Properties.ComponentType.eq("simulatorOption"))
                    .list();

            Log.v(TAG, String.format("loadFromFile found %d", availablePages.size()));
        }

        return availablePages;
    }


    /**
     * One list row: the name shown, the client code passed to requestSwitch on tap, and an
     * optional image URL.
     */
    public class SimulatorTuple {
        protected String clientCode, campaignName, imageUrl;

        public String getClientCode() {
            return clientCode;
        }

        public void setClientCode(String clientCode) {
            this.clientCode = clientCode;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }


        public String getCampaignName() {
            return campaignName;
        }

        public void setCampaignName(String campaignName) {
            this.campaignName = campaignName;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Looks the tuple up in the current list adapter by the tapped position and switches to
         * its client code.
         */
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {

            ArrayAdapter adapter = (ArrayAdapter) getListAdapter();
            SimulatorTuple st = (SimulatorTuple) adapter.getItem(position);
            String clientCode = st.getClientCode();
            requestSwitch(clientCode);
        }
    }

    /**
     * Casts the current host to SimulatorControl. The result is null when the fragment is
     * detached, and a host that does not implement the interface throws ClassCastException.
     */
    public SimulatorControl getSimulatorController() {
        return (SimulatorControl) getActivity();
    }

    /**
     * Opens the progress dialog before any work starts. It then resets the user and the
     * last-update time, and queues a download of the package for clientCode. One of the two hooks
     * then closes the dialog: the completion hook or the error dialog.
     */
    public void requestSwitch(final String clientCode) {

        showProgressDialog();

        CampaignPackageSync campaignPackageSync = new CampaignPackageSync() {
            @Override
            public void onCompleteHook() {
                // The switch is skipped when no activity was ever attached. Otherwise it prefers
                // the current host and falls back to the stored activity.
                if (activity != null) {

                    SimulatorControl simulatorControl = getSimulatorController();
                    if (simulatorControl != null) {
                        getSimulatorController().switchOut(clientCode);
                    } else {
                        SimulatorControl simulatorControlMainActivity = ((SimulatorControl) activity);
                        simulatorControlMainActivity.switchOut(clientCode);
                    }

                    // The progress dialog is closed only after switchOut has been called.
                    closeDialog();
                }
            }

            @Override
            public void onErrorHook() {
                // showAlertDialog closes the progress dialog first and shows the error only while
                // the fragment is still valid.
                showAlertDialog(clientCode);
            }
        };
        campaignPackageSync.setClientCode(clientCode);

        // Reset user
        LorvatorApplication.getInstance().getUserManager().resetUser();
        // Reset last update lorvator api
        LorvatorApplication.getInstance().lastUpdate = System.currentTimeMillis() / 1000;

        // The sync runs through the shared download queue, so the hooks fire later, not during
        // this call.
        SoiDataSyncManager.getInstance().enqueueDownload(campaignPackageSync);

    }

    /**
     * Uses dismissAllowingStateLoss so the dialog can still be closed from a sync callback after
     * the activity state has been saved.
     */
    private void closeDialog() {
        if (getProgresDialogFragment() != null) {
            getProgresDialogFragment().dismissAllowingStateLoss();
        }
    }

    /**
     * Closes any dialog already under DIALOG_TAG first, so repeated taps do not stack progress
     * dialogs.
     */
    private void showProgressDialog() {
        closeDialog();
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG);
    }

    private void showAlertDialog(String clientCode) {
        closeDialog();
        if (LifeCycleUtils.isFragmentValid(this)) {
            AlertDialogFragment progressDialog = AlertDialogFragment.newInstance(clientCode);
            progressDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    /**
     * Finds the dialog through the stored activity's support fragment manager. It returns null
     * before attach or when no dialog is showing.
     */
    private DialogFragment getProgresDialogFragment() {
        return activity != null ? (DialogFragment)((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG) : null;
    }

    /**
     * Hides the keyboard, then switches only when the field has text. The view argument is not
     * read, so the editor listener passes null.
     */
    public void clickGo(View view) {
        Log.v(TAG, "clickGo");

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textCode.getWindowToken(), 0);

        if (!TextUtils.isEmpty(textCode.getText())) {

            String clientCode = addSuffix(textCode.getText().toString());
            requestSwitch(clientCode);
        }
    }

    // Client codes always end with "cc"
    private String addSuffix(String clientcode) {
        // For example, "demo" becomes "democc", while "democc" is returned unchanged; the check is
        // case-sensitive.
        if (!clientcode.endsWith("cc")) {
            return clientcode + "cc";
        }
        return clientcode;
    }


    /**
     * Spinner dialog shown while a campaign package downloads; it is indeterminate and can be
     * cancelled by the user.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public
        @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getString(R.string.simulator_fragment_progress_title);
            String message = getString(R.string.simulator_fragment_progress_message);
            // ProgressDialog.show builds and shows the dialog at once; the DialogFragment then
            // owns its lifecycle.
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), title, message,
                    true, true);
            return progressDialog;
        }

        public static ProgressDialogFragment newInstance() {
            return new ProgressDialogFragment();
        }
    }

    /**
     * Error dialog built from a ProgressDialog: the indeterminate mode is turned off and the error
     * drawable is set as the indeterminate drawable. The message is formatted with the client code
     * taken from the arguments.
     */
    public static class AlertDialogFragment extends DialogFragment {

        public static final String CLIENT_CODE = "clientCode";

        @Override
        public
        @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getString(R.string.simulator_fragment_alert_title);
            String message =
                    getString(R.string.simulator_fragment_alert_message, getArguments().getString(CLIENT_CODE));
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), title, message,
                    true, true);
            progressDialog.setIndeterminate(false);
            Drawable drawable = getResources().getDrawable(R.drawable.error);
            progressDialog.setIndeterminateDrawable(drawable);

            return progressDialog;
        }

        /**
         * The client code travels in the arguments bundle, so onCreateDialog can still read it
         * when the fragment is recreated.
         */
        public static AlertDialogFragment newInstance(String clientCode) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString(CLIENT_CODE, clientCode);
            alertDialogFragment.setArguments(args);
            return alertDialogFragment;
        }
    }

    /**
     * Single-choice list of the hosts in R.array.hosts, with the current host shown as checked.
     * Picking one stores it in SoiApplicationEnv and notifies the target fragment.
     */
    public static class SelectHostDialogFragment extends DialogFragment  {

        public static SelectHostDialogFragment newInstance() {
            return new SelectHostDialogFragment();
        }

        @Override
        public @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            final SoiApplicationEnv soiApplicationEnv = SoiApplicationEnv.getInstance();

            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.simple_list_item_single_choice,
                     getResources().getTextArray(R.array.hosts)) {

                public View getView(int position, View convertView, ViewGroup parent) {
                    View dialogView = super.getView(position, convertView, parent);
                    Log.v(TAG, TAG + " jj infalted dialogView " + dialogView);
                    if (dialogView instanceof CheckedTextView) {
                        CheckedTextView view = (CheckedTextView) dialogView;
                        CharSequence hostName = this.getItem(position);
                        // TextUtils.equals treats two nulls as equal and does not throw when the
                        // stored host name is null.
                        view.setChecked(TextUtils.equals(soiApplicationEnv.getHostName(), hostName));
                    }

                    return dialogView;
                }
            };

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped row, so the adapter returns that host's
                    // text.
                    CharSequence item = adapter.getItem(which);
                    if (soiApplicationEnv !=null) {
                        soiApplicationEnv.setHostName(String.valueOf(item));
                        // Calls the target's onActivityResult directly with RESULT_OK, which makes
                        // SimulatorFragment refresh its title. A target must have been set, as
                        // onCreateView does.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity
                                .RESULT_OK, null);

                    }
                    dismiss();
                }
            };

            // The cancel button has no listener, so it only closes the dialog and leaves the host
            // unchanged.
            return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).setIcon(R.drawable.hosts)
                    .setTitle(R.string.simulator_fragment_select_hosts)
                    .setAdapter(adapter, listener)
                    .setNegativeButton(android.R.string.cancel, null).create();

        }
    }
}
