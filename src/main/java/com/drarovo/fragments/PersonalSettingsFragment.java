/*
 * Shows the current user's personal settings as four pages inside one ViewFlipper: the option
 * list, account editing, barcode settings and fingerprint login. navigate switches the visible
 * page and sets the matching header, and both header clicks and list clicks go through it.
 * onCreateView runs init to bind the cells and toggles, then asks AuthPresenter for the user's
 * details; the callback fills the cells through populateInfo. A stored temporary-password flag,
 * read in onCreate, pins the user to the account page. While it is set, only a successful save
 * whose returned user no longer has a temporary password reopens HomeActivity.
 */
package com.drarovo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.constants.Constants;
import com.drarovo.fingerprint.FingerPrintUtils;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.ListAdapter;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dao.UserAccessRule;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.requestparams.UserParams;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.fields.YesNoField;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.PersistentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the current user's personal settings
 */
public class PersonalSettingsFragment extends BaseFragment implements CustomOnClickListener.OnCustomClickListener, BaseFragment.OnBackPressed {
    private static final String TAG = PersonalSettingsFragment.class.getSimpleName();

    /**
     * These values are ViewFlipper child indices passed to setDisplayedChild, so their order must
     * match the child order in the flipper layout (list first, fingerprint page fourth).
     */
    private static final int LIST = 0;
    private static final int USER_ACCOUNT = 1;
    private static final int BAR_CODE_SETTINGS = 2;
    private static final int FINGERPRINT_LOGIN = 3;
    public final static String MUST_RESET_PASSWORD = "MUST_RESET_PASSWORD";

    /**
     * Bound in init and filled by populateInfo; submit reads them back to build the update
     * request.
     */
    private CellView firstNameCell, lastNameCell, emailCell, passwordCell, passwordConfirmationCell, phoneCell;
    private TextView model;

    private ViewFlipper vf;

    private TextView name, description;

    /**
     * Set in onCreate from storage and cleared only in checkIfUserChangedPassword; it controls the
     * forced page, the header without Back and the blocked back press.
     */
    private boolean mustResetPassword = false;

    /**
     * Flags whether the user must reset a temporary password
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The stored flag is read once per fragment creation, so a value changed elsewhere later
        // is not seen until the fragment is created again.
        if(PersistentUtil.getUserTemporaryPassword(getActivity())){
            mustResetPassword = true;
        }
    }

    /**
     * Initialize action bar and UI elements
     * @param inflater LayoutInflater object to inflate any views
     * @param container ViewGroup object for a parent view that the fragment's UI should be attached to
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                             from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.personal_setting_fragment_view_flipper, container, false);
        // init must run before the details request, because the callback's populateInfo writes
        // into cells that init looks up.
        init(view, savedInstanceState);
        // The request is asynchronous, so the cells stay empty or hold their hints until the
        // callback delivers a non-null user.
        getUserInfoFromWs();
        return view;
    }

    /**
     * When fragment is resumed in foreground state
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so the toast and the jump to the
        // account page repeat each time while the flag stays set.
        if(mustResetPassword) {
            LogService.toast(getActivity(), getActivity().getResources().getString(R.string.please_change_the_default_password));
            navigate(USER_ACCOUNT);
        }
    }

    /**
     * When fragment is newly visible to the user.
     */
    @Override
    public void onStart(){
        super.onStart();
        fragmentNavigator.setFooterMenuVisibility(true);
    }

    /**
     * Result of an activity
     * @param requestCode request made to another activity
     * @param resultCode code received from another activity which finished
     * @param data intent carrying extra data for this fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initialize header and UI
     * @param view View already inflated
     * @param savedInstanceState Bundle saved
     */
    private void init(View view, Bundle savedInstanceState){
        LogService.log(TAG, "init");
        this.vf = (ViewFlipper)view.findViewById(R.id.personal_settings_view_flipper);

        this.emailCell = (CellView)view.findViewById(R.id.Cell_Email);
        // The email cell is read-only, but submit still sends its value, which comes from the
        // server or the stored fallback.
        emailCell.setEnabled(false);

        this.firstNameCell = (CellView)view.findViewById(R.id.Cell_FirstName);
        this.phoneCell = (CellView)view.findViewById(R.id.Cell_Phone);
        phoneCell.editText.setHint("Phone*");
        firstNameCell.editText.setHint("First Name*");
        this.lastNameCell = (CellView)view.findViewById(R.id.Cell_LastName);
        lastNameCell.editText.setHint("Last Name*");
        this.passwordCell = (CellView)view.findViewById(R.id.Cell_NewPassword);
        passwordCell.editText.setHint("Change Password");
        passwordCell.setInputTypePassword();
        this.passwordConfirmationCell = (CellView)view.findViewById(R.id.Cell_NewPasswordConfirm);
        passwordConfirmationCell.editText.setHint("Confirm Password");
        passwordConfirmationCell.setInputTypePassword();

        YesNoField fingerPrintField = (YesNoField) view.findViewById(R.id.fingerprint_default);
        fingerPrintField.initializeFields();
        // Without a scanner the toggle is disabled but still shows the stored preference set on
        // the next line.
        fingerPrintField.enableFields(FingerPrintUtils.hasFingerPrintSCanner(getActivity()));
        fingerPrintField.setChecked(PersistentUtil.getFingerprintLoginEnabled(getActivity()));

        fingerPrintField.setTitle("Enable fingerprint login?");

        // The listener is attached after setChecked, so restoring the stored value does not pass
        // through it; later user toggles are saved immediately with no Save step.
        fingerPrintField.setCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersistentUtil.setFingerPrintEnabled(getActivity(), isChecked);
            }
        });

        YesNoField barcodeFlashlight = (YesNoField) view.findViewById(R.id.barcode_flashlight_default);
        barcodeFlashlight.initializeFields();
        barcodeFlashlight.setEnabled(true);
        barcodeFlashlight.setLocked(false);
        barcodeFlashlight.setChecked(PersistentUtil.getBarcodeDefaultFlashlight(getActivity()));
        barcodeFlashlight.setTitle("Start Flashlight when starting barcode scanner");

        // Like the fingerprint toggle, this one writes the preference as soon as it changes.
        barcodeFlashlight.setCheckChangeListener((buttonView, isChecked) -> {
            PersistentUtil.setBarcodeDefaultFlashlight(getActivity(), isChecked);
        });

        ListAdapter listAdapter = new ListAdapter(getActivity());
        // The height is scaled by screen density; for example, 60 on a 2.0-density screen gives
        // 120 pixels per list row.
        int cellHeight = Constants.IS_LARGE ? 100 : 60;
        // The choice of array decides which page each list position opens, and OnCustomClick
        // repeats the same isMySettingsPresent test to keep the positions in step.
        String[] list_options = getStringArray(isMySettingsPresent() ? R.array.personal_settings_no_social : R.array.personal_settings_no_user_account);

        listAdapter.init(getScreenWidth(), (int) (cellHeight * density), this, list_options, View.GONE);

        ListView lv = (ListView)view.findViewById(R.id.personal_settings_tab1);
        lv.setDividerHeight(1);
        lv.setAdapter(listAdapter);
        // Every new view starts on the option list; onResume may then move to the account page.
        navigate(LIST);
    }

    /**
     * Check if user has permission for the My Settings page
     * @return boolean by checking the UserAccessRule object
     *         obtained from the sync
     */
    private boolean isMySettingsPresent(){
        // Stays empty when there are no settings or no access rules, and in that case the method
        // returns false.
        List<String> pages = new ArrayList<String>();
        if(UiTemplateData.getAllSettings() != null && !CollectionUtils.isNullOrEmpty(UiTemplateData.getAllSettings().getUserAccessRuleList())) {
            for(UserAccessRule uar: UiTemplateData.getAllSettings().getUserAccessRuleList()){
                // Each "can_view" rule replaces the page list taken so far, so only the last
                // matching rule in the list is checked for "my_settings".
                if(uar.getAction().contentEquals("can_view"))
                    pages = uar.getPages();
            }
        }
        if(!CollectionUtils.isNullOrEmpty(pages)) {
            for (String page : pages) {
                if (page.contentEquals("my_settings")) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Choose the screens to navigate to
     * @param displayState State passed in to load the correct screen
     */
    private void navigate(int displayState){
        // The page changes first and the header is set afterwards; a state outside the four
        // constants changes the page without touching the header.
        this.vf.setDisplayedChild(displayState);

        switch(displayState){
            case LIST: {
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderText("Personal Settings");
                break;
            }case USER_ACCOUNT: {
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderText("Edit Account");
                // While a reset is required the header offers only Save, so the user has no header
                // Back button to leave the account page.
                if(mustResetPassword){
                    ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Save, this);
                }else{
                    ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);
                }
                break;
            }case BAR_CODE_SETTINGS:{
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderText("Barcode  Settings");
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
                break;
            }case FINGERPRINT_LOGIN:{
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderText("Fingerprint Login");
                ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
                break;
            }
        }
    }

    /**
     * Back button pressed handler
     */
    @Override
    public void onBackPressed() {
        // On the account page during a forced reset, back only shows a toast and the page stays
        // put.
        if(mustResetPassword && vf.getDisplayedChild() == USER_ACCOUNT){
            LogService.toast(getActivity(), "Please change your password in order to continue!");
        }else{
            // From the list, back is handed to the sliding navigator; from any other page it
            // returns to the list.
            if(this.vf.getDisplayedChild() == LIST){
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
            }else{
                navigate(LIST);
            }
        }
    }

    /**
     * Click handler for back button, save button, home button
     * of the header layout
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        // The header buttons report their clicks here because navigate registers this fragment
        // with each header configuration.
        switch(view.getId()){
            case R.id.header_back:{
                this.navigate(LIST);
                break;
            }case R.id.header_save:{
                submit();
                break;
            } case R.id.header_home:{
                ((SlidingFragmentNavigator)this.fragmentNavigator).toggleSlidingMenu();
                break;
            }default:{
                break;
            }
        }
    }

    /**
     * Custom click handlers on the settings list options:
     * account, bar code settings, fingerprint login
     * @param view clicked view
     * @param position position in the list
     * @param data Not used
     */
    @Override
    public <T> void OnCustomClick(View view, final int position, T data) {
        // With the settings permission, positions 0, 1 and 2 open account, barcode and
        // fingerprint; without it the account row is missing, so 0 opens barcode and 1 opens
        // fingerprint.
        if (position == 0) {
            if (isMySettingsPresent()) {
                navigate(USER_ACCOUNT);
            } else {
                navigate(BAR_CODE_SETTINGS);
            }
        } else if (position == 1) {
            if (isMySettingsPresent())
                navigate(BAR_CODE_SETTINGS);
            else {
                navigate(FINGERPRINT_LOGIN);
                // The fingerprint page still opens without a scanner; the toast explains why its
                // toggle is disabled.
                if (!FingerPrintUtils.hasFingerPrintSCanner(getActivity()))
                    LogService.toast(getActivity(), getActivity().getString(R.string.fingerprint_scanner_not_present));
            }
        } else if (position == 2) {
            navigate(FINGERPRINT_LOGIN);
            if (!FingerPrintUtils.hasFingerPrintSCanner(getActivity()))
                LogService.toast(getActivity(), getActivity().getString(R.string.fingerprint_scanner_not_present));
        }
    }

    @Override
    public <T> void OnCustomLongClick(View view, final int position, T data) {

    }

    /**
     * Fill the views with data values
     * @param user object from the database
     */
    private void populateInfo(User user){
        // Empty or missing server values fall back to the locally stored email and names, so the
        // cells are not blanked by a sparse response.
        String userEmail = (user.getEmail() == null || user.getEmail().isEmpty()) ? PersistentUtil.getUserEmail(getActivity()): user.getEmail();
        this.emailCell.setValue(userEmail);

        String userFirstName = (user.getFirstName() == null || user.getFirstName().isEmpty())? PersistentUtil.getUserFirstName(getActivity()): user.getFirstName();
        this.firstNameCell.setValue(userFirstName);

        String userLastName = (user.getLastName() == null || user.getLastName().isEmpty())? PersistentUtil.getUserLastNamString(getActivity()): user.getLastName();
        this.lastNameCell.setValue(userLastName);

        // Phone has no stored fallback and shows whatever the server returned.
        this.phoneCell.setValue(user.getPhone());

        // The password fields are cleared after every load or save, so a typed password is not
        // kept or sent again by a later Save.
        this.passwordCell.setValue("");

        this.passwordConfirmationCell.setValue("");
    }

    /**
     * Submit the filled data fields for the current user.
     */
    private void submit(){
        String password = this.passwordCell.getValue();
        String password_confirmation = this.passwordConfirmationCell.getValue();
        String email = this.emailCell.getValue();
        String lastName = this.lastNameCell.getValue();
        String firstName = this.firstNameCell.getValue();
        String phone = this.phoneCell.getValue();

            // Only equality is checked; two empty fields match, and then an empty password is sent
            // along with the profile fields.
            if(password.equals(password_confirmation)){
                UserParams userParams = new UserParams();
                userParams.setEmail(email);
                userParams.setPhone(phone);
                userParams.setLastName(lastName);
                userParams.setFirstName(firstName);
                userParams.setPassword(password);
                // Both fields have just been shown to be equal, so the password value is used for
                // the confirmation as well.
                userParams.setPasswordConfirmation(password);

                // On a null result the cells keep what the user typed; a non-null result replaces
                // them with the server's values.
                AuthPresenter.updateUser(getContext(), userParams, new CommonPresenter.OnUserUpdateCallback() {
                    @Override
                    public void onUserUpdateDone(User user) {
                        if(user != null) {
                            populateInfo(user);
                            // The temporary-password check runs only when a reset was required;
                            // ordinary saves just refresh the fields.
                            if(mustResetPassword){
                                checkIfUserChangedPassword(user);
                            }
                        }
                    }
                });
            }else{
                LogService.toast(getActivity(),getString(R.string.password_do_not_match));
            }
    }

    /**
     * Refresh data about the current user. See the
     * onUserDetailsLoadDone() callback.
     */
    private void getUserInfoFromWs(){
        AuthPresenter.getUserDetails(getContext(), new CommonPresenter.OnUserDetailsCallback() {
            @Override
            public void onUserDetailsLoadDone(User user) {
                if(user != null) {
                    populateInfo(user);
                }
            }
        });
    }

    /**
     * Final check when a user must reset a temporary password
     * @param user object from the database
     */
    private void checkIfUserChangedPassword(User user){
        // A null flag counts as still temporary, so the user stays on the account page until the
        // server reports false explicitly.
        if((user.getIsPasswordTemporary()!= null) && !user.getIsPasswordTemporary()){
            // The save callback can arrive after the fragment has been detached; without an
            // activity there is nothing to finish or start, so the flag is left unchanged.
            if(getActivity() == null){
                return;
            }
            PersistentUtil.setPasswordTemporary(getActivity(), false);
            this.mustResetPassword = false;
            // finish only schedules the activity to close, so the same activity can still be used
            // to start HomeActivity just below.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            // Passes on any stored push-notification payload from the fragment's arguments, so
            // HomeActivity receives what was waiting while the reset blocked it.
            if(this.getArguments()!=null && this.getArguments().containsKey("FCM_PUSH_BUNDLE_DATA")){
                intent.putExtra("FCM_PUSH_BUNDLE_DATA", this.getArguments().getSerializable("FCM_PUSH_BUNDLE_DATA"));
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Get the width of the display
     * @return width in pixels
     */
    private int getScreenWidth(){
        // The list adapter uses this raw pixel width together with the density-scaled row height.
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Return string arrays
     * @param id Id of arrays defined in the resource files
     */
    private String[] getStringArray(int id){
        // Used to load the list labels chosen by the settings permission.
        return getResources().getStringArray(id);
    }
}
