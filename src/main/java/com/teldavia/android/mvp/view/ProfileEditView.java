package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.yalantis.ucrop.UCrop;

/**
 * Profile edit screen. Prompts and launches of other screens run once: they reach the view that
 * is attached, or the next one to attach, and are not replayed after that.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface ProfileEditView extends MvpView {

    /**
     * What a permission request or a denial is about.
     */
    enum PermissionType {
        LOCATION,
        CAMERA,
        GALLERY
    }

    void startUpdateProfile();

    void failedUpdateProfile(ErrorType errorType, BaseServerEvent event);

    @StateStrategyType(SkipStrategy.class)
    void successUpdateProfile();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void askEnableLocation();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void askPermissions(PermissionType permissionType);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionDenied(PermissionType permissionType);

    void onLocationReceived(String locationInString);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onGoogleApiClientConnectionFailed(String errorMessage);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void dispatchTakePhotoIntent();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void dispatchSelectFromGalleryIntent();

    void updateMenu(boolean isUserProfileChanged);

    void displayPhoto();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void launchCropActivity(UCrop uCrop);

    void hideProgress();
}
