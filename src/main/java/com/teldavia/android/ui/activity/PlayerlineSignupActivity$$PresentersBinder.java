/*
 * Tells the MVP library how to fill the two presenter fields of the sign-up activity.
 * getPresenterFields returns one PresenterField per field, sign-up first and then login. Each
 * field builds its presenter through providePresenter and stores it into the activity with bind.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.LoginPresenter;
import com.teldavia.android.mvp.presenter.SignUpPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayerlineSignupActivity$$PresentersBinder extends PresenterBinder<PlayerlineSignupActivity> {


    public class mSignUpPresenterBinder extends PresenterField {

        public mSignUpPresenterBinder() {
            // Registered as a LOCAL presenter with no tag, and built with SignUpPresenter's
            // no-argument constructor rather than through the activity.
            super(null, PresenterType.LOCAL, null, SignUpPresenter.class);
        }

        /**
         * Writes straight into the activity's field, so mSignUpPresenter must stay visible to this
         * class in the same package rather than private.
         */
        public void bind(Object target, MvpPresenter presenter) {
            ((PlayerlineSignupActivity)target).mSignUpPresenter = (com.teldavia.android.mvp.presenter.SignUpPresenter)presenter;
        }

        public MvpPresenter<?> providePresenter(final Object delegated) {
            return new com.teldavia.android.mvp.presenter.SignUpPresenter();
        }

    }


    public class mLoginPresenterBinder extends PresenterField {

        public mLoginPresenterBinder() {
            super(null, PresenterType.LOCAL, null, LoginPresenter.class);
        }

        public void bind(Object target, MvpPresenter presenter) {
            ((PlayerlineSignupActivity)target).mLoginPresenter = (com.teldavia.android.mvp.presenter.LoginPresenter)presenter;
        }

        public MvpPresenter<?> providePresenter(final Object delegated) {
            // delegated is the activity, whose @ProvidePresenter method passes itself to the
            // LoginPresenter constructor.
            return ((PlayerlineSignupActivity)delegated).provideLoginPresenter();
        }

    }

    @Override
    public List<PresenterField<?, ? super PlayerlineSignupActivity>> getPresenterFields() {
        List<PresenterField<?, ? super PlayerlineSignupActivity>> presenters = new ArrayList<PresenterField<?, ? super PlayerlineSignupActivity>>();
        presenters.add(new mSignUpPresenterBinder());
        presenters.add(new mLoginPresenterBinder());
        return presenters;
    }


}
