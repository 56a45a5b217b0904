/*
 * Fans out every ProfileEditView call made by the presenter to the views attached now and queues
 * it for views that attach later. Each interface method wraps its arguments in one of the inner
 * command classes, passes it to beforeApply, runs it on every attached view while recording it in
 * that view's current state, and only then calls afterApply. restoreState hands the shared queue
 * to a newly attached view, which runs the queued commands through their apply methods in queue
 * order.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.yalantis.ucrop.UCrop;

import java.util.Set;

/**
 * Keeps ProfileEditView calls for replay to views that attach later. Prompts and screen launches
 * (OneExecutionStateStrategy) stay queued only until one view has received them; successUpdateProfile
 * (SkipStrategy) reaches only the views attached at call time.
 */
public class ProfileEditView$$State extends MvpViewState<ProfileEditView> implements ProfileEditView {

    /**
     * Single queue shared by all views of this state; every interface method writes it through
     * beforeApply and afterApply, and restoreState reads it.
     */
    private ViewCommands<ProfileEditView> mViewCommands = new ViewCommands<ProfileEditView>();

    /**
     * currentState is the set of commands this view has already received; reapply is given it so
     * those are not run on the view again.
     */
    @Override
    public void restoreState(ProfileEditView view, Set<ViewCommand<ProfileEditView>> currentState) {
        // A view attaching before any call, or after only successUpdateProfile calls, finds the
        // queue empty and gets nothing.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void startUpdateProfile() {
        StartUpdateProfileCommand startUpdateProfileCommand = new StartUpdateProfileCommand();
        mViewCommands.beforeApply(startUpdateProfileCommand);

        // The return skips afterApply; for AddToEndSingleStrategy commands that changes nothing,
        // since the command stays queued either way.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            // Recording the command first means this view is not given it again when restoreState
            // runs for it.
            getCurrentState(view).add(startUpdateProfileCommand);
            view.startUpdateProfile();
        }

        mViewCommands.afterApply(startUpdateProfileCommand);
    }

    @Override
    public void failedUpdateProfile(ErrorType errorType, BaseServerEvent event) {
        // The event stays in the queued command until a newer failure replaces it, so a view
        // attaching after the failure still gets errorType and event.
        FailedUpdateProfileCommand failedUpdateProfileCommand = new FailedUpdateProfileCommand(errorType, event);
        mViewCommands.beforeApply(failedUpdateProfileCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(failedUpdateProfileCommand);
            view.failedUpdateProfile(errorType, event);
        }

        mViewCommands.afterApply(failedUpdateProfileCommand);
    }

    @Override
    public void successUpdateProfile() {
        // SkipStrategy leaves the queue untouched: called with no view attached, the success is
        // lost, and a view attaching later sees only a queued start or failure.
        SuccessUpdateProfileCommand successUpdateProfileCommand = new SuccessUpdateProfileCommand();
        mViewCommands.beforeApply(successUpdateProfileCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(successUpdateProfileCommand);
            view.successUpdateProfile();
        }

        mViewCommands.afterApply(successUpdateProfileCommand);
    }

    @Override
    public void askEnableLocation() {
        // OneExecutionStateStrategy queues it in beforeApply and removes it in afterApply; with a
        // view attached both happen in this call, so it is not replayed later.
        AskEnableLocationCommand askEnableLocationCommand = new AskEnableLocationCommand();
        mViewCommands.beforeApply(askEnableLocationCommand);

        // Returning here leaves the prompt queued, so the first view to attach shows it and
        // reapply then removes it.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(askEnableLocationCommand);
            view.askEnableLocation();
        }

        mViewCommands.afterApply(askEnableLocationCommand);
    }

    @Override
    public void askPermissions(ProfileEditView.PermissionType permissionType) {
        // Each call queues its own command, so two calls made with no view attached, one per
        // permission type, are both replayed in call order.
        AskPermissionsCommand askPermissionsCommand = new AskPermissionsCommand(permissionType);
        mViewCommands.beforeApply(askPermissionsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(askPermissionsCommand);
            view.askPermissions(permissionType);
        }

        mViewCommands.afterApply(askPermissionsCommand);
    }

    @Override
    public void onPermissionDenied(ProfileEditView.PermissionType permissionType) {
        // A denial queued with no view attached reaches the first view to attach and then leaves
        // the queue.
        OnPermissionDeniedCommand onPermissionDeniedCommand = new OnPermissionDeniedCommand(permissionType);
        mViewCommands.beforeApply(onPermissionDeniedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(onPermissionDeniedCommand);
            view.onPermissionDenied(permissionType);
        }

        mViewCommands.afterApply(onPermissionDeniedCommand);
    }

    @Override
    public void onLocationReceived(String locationInString) {
        // Only the latest location survives: if A and then B arrive with no view attached, a later
        // view receives only B.
        OnLocationReceivedCommand onLocationReceivedCommand = new OnLocationReceivedCommand(locationInString);
        mViewCommands.beforeApply(onLocationReceivedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(onLocationReceivedCommand);
            view.onLocationReceived(locationInString);
        }

        mViewCommands.afterApply(onLocationReceivedCommand);
    }

    @Override
    public void onGoogleApiClientConnectionFailed(String errorMessage) {
        // The message reaches the views attached now, or else the first view to attach, and is not
        // replayed after that.
        OnGoogleApiClientConnectionFailedCommand onGoogleApiClientConnectionFailedCommand = new OnGoogleApiClientConnectionFailedCommand(errorMessage);
        mViewCommands.beforeApply(onGoogleApiClientConnectionFailedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(onGoogleApiClientConnectionFailedCommand);
            view.onGoogleApiClientConnectionFailed(errorMessage);
        }

        mViewCommands.afterApply(onGoogleApiClientConnectionFailedCommand);
    }

    @Override
    public void dispatchTakePhotoIntent() {
        // Once any view has run this, the command is gone from the queue, so attaching a new view
        // does not dispatch the intent again.
        DispatchTakePhotoIntentCommand dispatchTakePhotoIntentCommand = new DispatchTakePhotoIntentCommand();
        mViewCommands.beforeApply(dispatchTakePhotoIntentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(dispatchTakePhotoIntentCommand);
            view.dispatchTakePhotoIntent();
        }

        mViewCommands.afterApply(dispatchTakePhotoIntentCommand);
    }

    @Override
    public void dispatchSelectFromGalleryIntent() {
        // Same handling as dispatchTakePhotoIntent; both can sit queued together and are replayed
        // in call order.
        DispatchSelectFromGalleryIntentCommand dispatchSelectFromGalleryIntentCommand = new DispatchSelectFromGalleryIntentCommand();
        mViewCommands.beforeApply(dispatchSelectFromGalleryIntentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(dispatchSelectFromGalleryIntentCommand);
            view.dispatchSelectFromGalleryIntent();
        }

        mViewCommands.afterApply(dispatchSelectFromGalleryIntentCommand);
    }

    @Override
    public void updateMenu(boolean isUserProfileChanged) {
        // Only the newest updateMenu stays queued: updateMenu(true) then updateMenu(false) before
        // any view attaches replays just updateMenu(false).
        UpdateMenuCommand updateMenuCommand = new UpdateMenuCommand(isUserProfileChanged);
        mViewCommands.beforeApply(updateMenuCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(updateMenuCommand);
            view.updateMenu(isUserProfileChanged);
        }

        mViewCommands.afterApply(updateMenuCommand);
    }

    @Override
    public void displayPhoto() {
        // Takes no arguments; repeated calls leave a single queued command, which sits after any
        // other commands queued since.
        DisplayPhotoCommand displayPhotoCommand = new DisplayPhotoCommand();
        mViewCommands.beforeApply(displayPhotoCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(displayPhotoCommand);
            view.displayPhoto();
        }

        mViewCommands.afterApply(displayPhotoCommand);
    }

    @Override
    public void launchCropActivity(UCrop uCrop) {
        // The UCrop object is held in the queued command until a view has run it, and leaves the
        // queue with it.
        LaunchCropActivityCommand launchCropActivityCommand = new LaunchCropActivityCommand(uCrop);
        mViewCommands.beforeApply(launchCropActivityCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(launchCropActivityCommand);
            view.launchCropActivity(uCrop);
        }

        mViewCommands.afterApply(launchCropActivityCommand);
    }

    @Override
    public void hideProgress() {
        // Queued apart from startUpdateProfile: start then hideProgress replays both in that
        // order, but a later start moves behind the hide, so replay ends with the start.
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileEditView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * The strategy class passed to super decides how the queue treats this command in beforeApply
     * and afterApply.
     */
    public class StartUpdateProfileCommand extends ViewCommand<ProfileEditView> {
        StartUpdateProfileCommand() {
            super("startUpdateProfile", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            // apply runs the call first and records the command afterwards, the reverse of the
            // order in the interface methods.
            mvpView.startUpdateProfile();
            getCurrentState(mvpView).add(this);
        }
    }

    public class FailedUpdateProfileCommand extends ViewCommand<ProfileEditView> {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedUpdateProfileCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedUpdateProfile", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.failedUpdateProfile(errorType, event);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessUpdateProfileCommand extends ViewCommand<ProfileEditView> {
        SuccessUpdateProfileCommand() {
            // SkipStrategy commands are never put in the queue, so reapply has nothing of this
            // class to run.
            super("successUpdateProfile", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.successUpdateProfile();
            getCurrentState(mvpView).add(this);
        }
    }

    public class AskEnableLocationCommand extends ViewCommand<ProfileEditView> {
        AskEnableLocationCommand() {
            super("askEnableLocation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.askEnableLocation();
            getCurrentState(mvpView).add(this);
        }
    }

    public class AskPermissionsCommand extends ViewCommand<ProfileEditView> {
        public final ProfileEditView.PermissionType permissionType;

        AskPermissionsCommand(ProfileEditView.PermissionType permissionType) {
            super("askPermissions", OneExecutionStateStrategy.class);
            this.permissionType = permissionType;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.askPermissions(permissionType);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPermissionDeniedCommand extends ViewCommand<ProfileEditView> {
        public final ProfileEditView.PermissionType permissionType;

        OnPermissionDeniedCommand(ProfileEditView.PermissionType permissionType) {
            super("onPermissionDenied", OneExecutionStateStrategy.class);
            this.permissionType = permissionType;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.onPermissionDenied(permissionType);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnLocationReceivedCommand extends ViewCommand<ProfileEditView> {
        public final String locationInString;

        OnLocationReceivedCommand(String locationInString) {
            super("onLocationReceived", AddToEndSingleStrategy.class);
            this.locationInString = locationInString;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.onLocationReceived(locationInString);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnGoogleApiClientConnectionFailedCommand extends ViewCommand<ProfileEditView> {
        public final String errorMessage;

        OnGoogleApiClientConnectionFailedCommand(String errorMessage) {
            super("onGoogleApiClientConnectionFailed", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.onGoogleApiClientConnectionFailed(errorMessage);
            getCurrentState(mvpView).add(this);
        }
    }

    public class DispatchTakePhotoIntentCommand extends ViewCommand<ProfileEditView> {
        DispatchTakePhotoIntentCommand() {
            super("dispatchTakePhotoIntent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.dispatchTakePhotoIntent();
            getCurrentState(mvpView).add(this);
        }
    }

    public class DispatchSelectFromGalleryIntentCommand extends ViewCommand<ProfileEditView> {
        DispatchSelectFromGalleryIntentCommand() {
            super("dispatchSelectFromGalleryIntent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.dispatchSelectFromGalleryIntent();
            getCurrentState(mvpView).add(this);
        }
    }

    public class UpdateMenuCommand extends ViewCommand<ProfileEditView> {
        public final boolean isUserProfileChanged;

        UpdateMenuCommand(boolean isUserProfileChanged) {
            super("updateMenu", AddToEndSingleStrategy.class);
            this.isUserProfileChanged = isUserProfileChanged;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.updateMenu(isUserProfileChanged);
            getCurrentState(mvpView).add(this);
        }
    }

    public class DisplayPhotoCommand extends ViewCommand<ProfileEditView> {
        DisplayPhotoCommand() {
            super("displayPhoto", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.displayPhoto();
            getCurrentState(mvpView).add(this);
        }
    }

    public class LaunchCropActivityCommand extends ViewCommand<ProfileEditView> {
        public final UCrop uCrop;

        LaunchCropActivityCommand(UCrop uCrop) {
            // Delivered to the views attached now, or else only to the first view to attach.
            super("launchCropActivity", OneExecutionStateStrategy.class);
            this.uCrop = uCrop;
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.launchCropActivity(uCrop);
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<ProfileEditView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileEditView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }
}
