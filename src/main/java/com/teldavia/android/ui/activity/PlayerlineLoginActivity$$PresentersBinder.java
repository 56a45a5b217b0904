/*
 * Tells the MVP library how to fill the LoginPresenter field of PlayerlineLoginActivity.
 * getPresenterFields returns a single field binder. That binder's providePresenter creates the
 * presenter, and its bind writes the presenter into the activity field. It declares the presenter
 * as LOCAL, with no tag and no presenter id.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.LoginPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayerlineLoginActivity$$PresentersBinder extends PresenterBinder<PlayerlineLoginActivity> {
    @Override
    public List<PresenterField<?, ? super PlayerlineLoginActivity>> getPresenterFields() {
        List<PresenterField<?, ? super PlayerlineLoginActivity>> presenters = new ArrayList<>();
        // This is the only entry, so mLoginPresenter is the only field the library fills.
        presenters.add(new mLoginPresenterBinder());
        return presenters;
    }

    public class mLoginPresenterBinder extends PresenterField {
        public mLoginPresenterBinder() {
            super(null, PresenterType.LOCAL, null, LoginPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PlayerlineLoginActivity) target).mLoginPresenter = (LoginPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Uses the activity's factory so the presenter is built with that activity.
            return ((PlayerlineLoginActivity) delegated).provideLoginPresenter();
        }
    }
}
