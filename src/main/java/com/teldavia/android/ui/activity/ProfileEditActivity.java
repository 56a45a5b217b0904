/*
 * Lets the user edit a profile that arrives in the launching intent, and sends the changes through
 * a ProfileEditPresenter while acting as that presenter's view. onCreate finds the views and
 * registers this activity as focus and text listener. It then fills the fields from the intent's
 * User, which stays the baseline for change detection. Each text edit checks whether anything
 * differs from that baseline and shows or hides the Save action. Save collects trimmed values and
 * calls presenter.updateProfile, and the callbacks startUpdateProfile, failedUpdateProfile and
 * successUpdateProfile show progress and outcome. Below API 23 the location is typed as separate
 * city, state and country fields, while from API 23 a single disabled field is filled from the
 * presenter's location lookup.
 */
package com.teldavia.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.mvp.presenter.ProfileEditPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileEditView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.SelectImageDialog;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.UserInputFields;
import com.teldavia.android.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;

public class ProfileEditActivity extends BaseActionBarActivity implements View.OnFocusChangeListener, IPlayerLineView,
        TextWatcher, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        SelectImageDialog.OnDialogItemSelectListener, ProfileEditView {

    private static final String TAG = ProfileEditActivity.class.getSimpleName();

    /**
     * Assigned by the presenter binder from provideProfileEditPresenter, and used from onCreate
     * onward once super.onCreate has run.
     */
    @InjectPresenter
    ProfileEditPresenter presenter;

    @ProvidePresenter
    ProfileEditPresenter provideProfileEditPresenter() {
        // The new presenter gets this activity as its constructor argument.
        return new ProfileEditPresenter(this);
    }

    private EditText mEtFirstName;
    private EditText mEtUsername;
    private EditText mEtLastName;
    private EditText mEtLocation;
    /**
     * The city, state and country inputs are looked up only below API 23 and stay null on newer
     * versions, so every use sits behind the same version check or in a listener that is
     * registered only below API 23.
     */
    private EditText mEtLocationCity;
    private EditText mEtLocationState;
    private EditText mEtLocationCountry;
    private LinearLayout mLlLocation;
    private LinearLayout mLlLocationFields;
    private TextView mTvUsername;
    private TextView mTvFirstName;
    private TextView mTvLastName;
    private TextView mTvLocationTitle;
    /**
     * Like the location part inputs, these labels are found only below API 23.
     */
    private TextView mTvLocationCity;
    private TextView mTvLocationState;
    private TextView mTvLocationCountry;
    private ImageView mIvUserAvatar;
    private Button mBtnChangeUserAvatar;
    private Button mBtnSetCurrentLocation;

    /**
     * Profile from the launching intent. It is never changed here and is the baseline that
     * afterTextChanged compares the inputs with.
     */
    private User mUserData;

    private AnimatedEditTextUtils mAnimatedEditTextUtils;

    /**
     * Kept from onCreateOptionsMenu so the Save action can be toggled later. It is null until the
     * menu is created.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_edit_activity_layout);

        // Created before the fields are filled, because populateFieldsWithData and the text
        // watchers use it.
        mAnimatedEditTextUtils = new AnimatedEditTextUtils(this);

        initViews();

        setupActionBar();

        // Listeners are attached before the fields are filled, so populating them already runs the
        // text watcher and the change check.
        setListeners();

        // The intent must carry a User under this key. mUserData has to be set before
        // populateFieldsWithData, because setting the texts fires afterTextChanged, which reads
        // it.
        mUserData = (User) getIntent().getSerializableExtra("arg_user_profile_data");
        populateFieldsWithData(mUserData);

        presenter.buildGoogleApiClient();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field's label turns green and the other labels grey. The city, state and
        // country labels exist only below API 23, which is why the name cases need the version
        // guard.
        switch (v.getId()) {
            case R.id.et_username:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_green));

                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));

                // Support for API earlier than 23
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            case R.id.et_first_name:
                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_green));

                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));

                // Support for API earlier than 23
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            case R.id.et_last_name:
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_green));

                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));

                // Support for API earlier than 23
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                    mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                }
                break;
            // The location cases are reached only below API 23, where their focus listeners are
            // registered. The single location case leaves the three part labels as they are.
            case R.id.et_location:
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_green));

                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_city:
                mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_green));

                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_state:
                mTvLocationState.setTextColor(getResources().getColor(R.color.pl_green));

                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_country:
                mTvLocationCountry.setTextColor(getResources().getColor(R.color.pl_green));

                mTvFirstName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLastName.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationTitle.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationCity.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvLocationState.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);

        // Save is a custom action view. Its TextView gets the click listener and starts hidden
        // until an edit makes the profile differ.
        final MenuItem menuItem = menu.findItem(R.id.action_save);
        final View actionSave = MenuItemCompat.getActionView(menuItem);
        TextView tvSave = (TextView) actionSave.findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        tvSave.setVisibility(View.GONE);

        mMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The same show/hide logic also runs in afterTextChanged, so it is applied twice per edit,
     * once with the old text and once with the new.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Show/Hide focused EditText and TextView with hint
        showHideFocusedEditText();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /**
     * For example, with a loaded name "sam", typing "sam1" sets the changed flag and shows Save.
     * Erasing back to "sam" hides Save again, unless a cropped photo is pending or a location part
     * differs.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Show/Hide focused EditText and TextView with hint
        showHideFocusedEditText();

        // User profile was changed
        boolean locationPartsChanged = false;
        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The parts are compared only below API 23, where those inputs exist. On newer
            // versions this stays false and only the single location field is checked.
            locationPartsChanged = (
                    !mEtLocationCity.getText().toString().trim().equals(mUserData.city) ||
                    !mEtLocationState.getText().toString().trim().equals(mUserData.state) ||
                    !mEtLocationCountry.getText().toString().trim().equals(mUserData.country));
        }

        // Trimmed text is compared with the loaded values. A null value in mUserData never equals
        // the text, so that field counts as changed. For example, a loaded firstName "Ann" with "
        // Ann " typed counts as unchanged. A cropped new photo keeps the profile changed.
        presenter.setUserInfoChanged(presenter.isPhotoChanged() || locationPartsChanged ||
                !(mEtUsername.getText().toString().trim().equals(mUserData.name) &&
                mEtFirstName.getText().toString().trim().equals(mUserData.firstName) &&
                mEtLastName.getText().toString().trim().equals(mUserData.lastName) &&
                mEtLocation.getText().toString().trim().equals(mUserData.location)));

        // mMenu can still be null while onCreate fills the fields, and then the toggle is skipped.
        // updateMenu performs the same toggle when the presenter asks for it.
        if (mMenu != null) {
            final MenuItem menuItem = mMenu.findItem(R.id.action_save);
            final View actionSave = MenuItemCompat.getActionView(menuItem);
            TextView tvSave = (TextView) actionSave.findViewById(R.id.tv_save);
            tvSave.setVisibility(presenter.isUserInfoChanged() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the Save action view, the photo button and the current-location button, whose
        // listeners are set in onCreateOptionsMenu and setListeners.
        switch (view.getId()) {
            case R.id.tv_save:
                saveUserData();
                break;
            case R.id.btn_take_or_select_photo:
                openSelectImageDialog();
                break;
            case R.id.btn_set_current_location:
                presenter.onBtnSetCurrentLocationClicked();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission outcomes go straight to the presenter. The request codes are 1 for camera
        // storage, 2 for gallery storage and 3 for location, as used in askPermissions and the
        // select-image callbacks.
        presenter.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives the result code first and the request code second, which is the
        // reverse of this method's order. Camera and gallery results arrive with request codes 1
        // and 2.
        presenter.onActivityResult(resultCode, requestCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
        // This analytics session is closed by onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onRetryClicked() {
        // Do nothing
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        // Stores the dialog's extra details before opening feedback through the base class.
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    @Override
    public void onSelectImageGalleryClicked() {
        // Storage permission is checked first. When it is missing it is requested with code 2, the
        // same code askPermissions uses for GALLERY, and what follows depends on the presenter's
        // handling of the permission result.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else {
            dispatchSelectFromGalleryIntent();
        }
    }

    @Override
    public void onSelectImageCameraClicked() {
        // Same flow as the gallery, but with code 1 and dispatchTakePhotoIntent.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            dispatchTakePhotoIntent();
        }
    }

    private void initViews() {
        mLlLocation = (LinearLayout) findViewById(R.id.ll_location);
        mLlLocationFields = (LinearLayout) findViewById(R.id.ll_location_fields);

        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvFirstName = (TextView) findViewById(R.id.tv_first_name);
        mTvLastName = (TextView) findViewById(R.id.tv_last_name);
        mTvLocationTitle = (TextView) findViewById(R.id.tv_location_title);

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mTvLocationCity = (TextView) findViewById(R.id.tv_city_title);
            mTvLocationState = (TextView) findViewById(R.id.tv_state_title);
            mTvLocationCountry = (TextView) findViewById(R.id.tv_country_title);
        }

        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtFirstName = (EditText) findViewById(R.id.et_first_name);
        mEtLastName = (EditText) findViewById(R.id.et_last_name);
        mEtLocation = (EditText) findViewById(R.id.et_location);

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mEtLocationCity = (EditText) findViewById(R.id.et_city);
            mEtLocationState = (EditText) findViewById(R.id.et_state);
            mEtLocationCountry = (EditText) findViewById(R.id.et_country);
        }

        mIvUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mBtnChangeUserAvatar = (Button) findViewById(R.id.btn_take_or_select_photo);

        mBtnSetCurrentLocation = (Button) findViewById(R.id.btn_set_current_location);

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mBtnSetCurrentLocation.setVisibility(View.GONE);

            mTvLocationTitle.setText(getString(R.string.location_format));
            mEtLocation.setEnabled(true);
            mLlLocation.setVisibility(View.GONE);
            mLlLocationFields.setVisibility(View.VISIBLE);
        } else {
            mEtLocation.setEnabled(false);
            mBtnSetCurrentLocation.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        mEtUsername.setOnFocusChangeListener(this);
        mEtFirstName.setOnFocusChangeListener(this);
        mEtLastName.setOnFocusChangeListener(this);

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Focus listeners for the location inputs are added only below API 23, matching where
            // onFocusChange can use the part labels.
            mEtLocation.setOnFocusChangeListener(this);
            mEtLocationCity.setOnFocusChangeListener(this);
            mEtLocationState.setOnFocusChangeListener(this);
            mEtLocationCountry.setOnFocusChangeListener(this);

            mEtLocationCity.addTextChangedListener(this);
            mEtLocationState.addTextChangedListener(this);
            mEtLocationCountry.addTextChangedListener(this);
        }

        // The single location field gets a text watcher on every version. Text set by
        // onLocationReceived therefore also updates the changed flag and Save.
        mEtUsername.addTextChangedListener(this);
        mEtFirstName.addTextChangedListener(this);
        mEtLastName.addTextChangedListener(this);
        mEtLocation.addTextChangedListener(this);

        mBtnChangeUserAvatar.setOnClickListener(this);
        mBtnSetCurrentLocation.setOnClickListener(this);
    }

    private void setupActionBar() {
        setToolbarTitle(getString(R.string.edit_user_profile));
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow in the toolbar.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void populateFieldsWithData(User userData) {
        // A null or empty name leaves the input as inflated.
        if (userData.name != null && !userData.name.isEmpty())
            mEtUsername.setText(userData.name);

        if (userData.firstName != null && !userData.firstName.isEmpty())
            mEtFirstName.setText(userData.firstName);

        if (userData.lastName != null && !userData.lastName.isEmpty())
            mEtLastName.setText(userData.lastName);

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // One layout params object, full width and wrapping height, is shared by all three
            // empty-field calls.
            LinearLayout.LayoutParams llLocationCityParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // A non-null part is set even when empty, and an empty part also goes through
            // handleEmptyField. A null part is skipped: for example, a null city leaves the input
            // at "", "".equals(null) is false, and the profile counts as changed from the first
            // text event.
            if (userData.city != null) {
                mEtLocationCity.setText(userData.city);
                if (userData.city.isEmpty()) {
                    mAnimatedEditTextUtils.handleEmptyField(llLocationCityParams, mEtLocationCity, mTvLocationCity);
                }
            }

            if (userData.state != null) {
                mEtLocationState.setText(userData.state);
                if (userData.state.isEmpty()) {
                    mAnimatedEditTextUtils.handleEmptyField(llLocationCityParams, mEtLocationState, mTvLocationState);
                }
            }

            if (userData.country != null) {
                mEtLocationCountry.setText(userData.country);
                if (userData.country.isEmpty()) {
                    mAnimatedEditTextUtils.handleEmptyField(llLocationCityParams, mEtLocationCountry, mTvLocationCountry);
                }
            }
        } else {
            if (userData.location != null && !userData.location.isEmpty()) {
                mEtLocation.setText(userData.location);
            }
        }

        // A null or empty imageUrl shows the placeholder through showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(userData.imageUrl, mIvUserAvatar, getUserAvatarDisplayImageOptions());
    }

    /**
     * Updating user profile.
     */
    private void saveUserData() {
        // Values are trimmed as in afterTextChanged, so surrounding spaces never reach
        // updateProfile.
        String username = mEtUsername.getText().toString().trim();
        String firstName = mEtFirstName.getText().toString().trim();
        String lastName = mEtLastName.getText().toString().trim();
        String city = "";
        String state = "";
        String country = "";

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            city = mEtLocationCity.getText().toString().trim();
            state = mEtLocationState.getText().toString().trim();
            country = mEtLocationCountry.getText().toString().trim();
        } else {
            if (presenter.getUserLocation() != null) {
                if (presenter.getUserLocation().getCity() != null) {
                    city = presenter.getUserLocation().getCity();
                }
                if (presenter.getUserLocation().getState() != null) {
                    state = presenter.getUserLocation().getState();
                }
                if (presenter.getUserLocation().getCountry() != null) {
                    country = presenter.getUserLocation().getCountry();
                }
            }
        }

        // The photo argument is the path of the selected file URI, or null when no photo was
        // chosen.
        presenter.updateProfile(
                username,
                firstName,
                lastName,
                city,
                state,
                country,
                presenter.getSelectedFileUri() != null ? presenter.getSelectedFileUri().getPath() : null);
    }

    private void openSelectImageDialog() {
        SelectImageDialog selectImageDialog = SelectImageDialog.newInstance(this);
        // The dialog is created with this activity and reports back through
        // onSelectImageGalleryClicked or onSelectImageCameraClicked.
        selectImageDialog.show(getSupportFragmentManager(), null);
    }

    private void showHideFocusedEditText() {
        // Each else-if chain handles only the focused input of its group. The name group and,
        // below API 23, the location-part group are checked separately, and the single location
        // field is not handled here.
        if (mEtUsername.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtUsername, mTvUsername, UserInputFields.USERNAME);
        } else if (mEtFirstName.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtFirstName, mTvFirstName, UserInputFields.FIRST_NAME);
        } else if (mEtLastName.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtLastName, mTvLastName, UserInputFields.LAST_NAME);
        }

        // Support for API earlier than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mEtLocationCity.isFocused()) {
                mAnimatedEditTextUtils.applyShowHideLogic(mEtLocationCity, mTvLocationCity, UserInputFields.CITY);
            } else if (mEtLocationState.isFocused()) {
                mAnimatedEditTextUtils.applyShowHideLogic(mEtLocationState, mTvLocationState, UserInputFields.STATE);
            } else if (mEtLocationCountry.isFocused()) {
                mAnimatedEditTextUtils.applyShowHideLogic(mEtLocationCountry, mTvLocationCountry, UserInputFields.COUNTRY);
            }
        }
    }

    private DisplayImageOptions getUserAvatarDisplayImageOptions() {
        // Loading, empty and failed images all show the same placeholder. Images are subsampled by
        // powers of two, decoded as RGB_565 at 2 bytes per pixel instead of 4, and drawn as a
        // circle.
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer())
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void startUpdateProfile() {
        // The title is empty, and the dialog stays until hideProgress closes it.
        showProgressDialog("", getString(R.string.saving_profile_data));
    }

    @Override
    public void failedUpdateProfile(ErrorType errorType, BaseServerEvent event) {
        // The event is cast according to the error type. Callers must pass a NetworkErrorEvent for
        // network and server errors and a ServerAlertEvent for alerts. Error types not listed are
        // ignored.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent) event);
                break;
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent) event);
                break;
        }
    }

    @Override
    public void successUpdateProfile() {
        Toast.makeText(getBaseContext(), getString(R.string.user_data_has_been_saved), Toast.LENGTH_LONG).show();
        // Return to the previous activity with OK result
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void askEnableLocation() {
        // Yes opens the system location settings and no result is awaited. When the user comes
        // back, onStart runs again and calls presenter.onStart.
        new AlertDialog.Builder(ProfileEditActivity.this)
                .setTitle("Please, enable your location")
                .setMessage("Enable location now?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void askPermissions(PermissionType permissionType) {
        // Location asks only for coarse access, with code 3. Camera and gallery both ask for
        // external storage write access, and only their codes 1 and 2 tell them apart in
        // onRequestPermissionsResult.
        switch (permissionType) {
            case LOCATION:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
                break;
            case CAMERA:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                break;
            case GALLERY:
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                break;
        }
    }

    @Override
    public void onPermissionDenied(PermissionType permissionType) {
        // Each denied type gets its own long toast.
        switch (permissionType) {
            case LOCATION:
                Toast.makeText(this, getString(R.string.no_access_fine_location_permission), Toast.LENGTH_LONG).show();
                break;
            case CAMERA:
                Toast.makeText(this, getString(R.string.no_storage_permission_camera), Toast.LENGTH_LONG).show();
                break;
            case GALLERY:
                Toast.makeText(this, getString(R.string.no_storage_permission_gallery), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onLocationReceived(String locationInString) {
        // setText runs the text watcher, so a received location refreshes the changed flag and the
        // Save action.
        mEtLocation.setText(locationInString);
    }

    @Override
    public void onGoogleApiClientConnectionFailed(String errorMessage) {
        Toast.makeText(this, "Connection error with message: " + errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void dispatchTakePhotoIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The temp file is created first. Its FileProvider URI, with the package name plus
            // ".provider" as authority, is kept in the presenter and given to the camera as
            // EXTRA_OUTPUT, so the full-size image is written to that file and not into the result
            // intent.
            presenter.setPhotoFile(Utils.createTempPhotoFile());

            presenter.setSelectedFileUri(
                    FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        presenter.getPhotoFile()
                    )
            );

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, presenter.getSelectedFileUri());

            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(takePictureIntent, 1);
        } catch (IOException e) {
            // If the temp file cannot be created, the error is logged and the camera is not
            // started.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchSelectFromGalleryIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The result arrives in onActivityResult with request code 2, and the picked image's URI
        // is in the result intent.
        startActivityForResult(photoPickerIntent, 2);
    }

    @Override
    public void updateMenu(boolean isUserProfileChanged) {
        // Same toggle as at the end of afterTextChanged, but driven by the flag the presenter
        // passes in.
        if (mMenu != null) {
            final MenuItem menuItem = mMenu.findItem(R.id.action_save);
            final View v = MenuItemCompat.getActionView(menuItem);
            TextView tvSave = (TextView) v.findViewById(R.id.tv_save);
            tvSave.setVisibility(isUserProfileChanged ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void displayPhoto() {
        // Requires a selected file URI, because it is dereferenced directly.
        ImageLoader.getInstance().displayImage(presenter.getSelectedFileUri().toString(), mIvUserAvatar, getUserAvatarDisplayImageOptions());
    }

    @Override
    public void launchCropActivity(UCrop uCrop) {
        // The crop result comes back to this activity's onActivityResult.
        uCrop.start(ProfileEditActivity.this);
    }

    @Override
    public void hideProgress() {
        // Closes the dialog opened by startUpdateProfile.
        hideProgressDialog();
    }
}
