/*
 * Registers one presenter field for ProfileEditActivity with the Moxy framework: a local
 * ProfileEditPresenter that the activity builds through provideProfileEditPresenter and that bind
 * then stores in the activity's presenter field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.ProfileEditPresenter;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity$$PresentersBinder extends PresenterBinder<ProfileEditActivity> {
    @Override
    public List<PresenterField<?, ? super ProfileEditActivity>> getPresenterFields() {
        List<PresenterField<?, ? super ProfileEditActivity>> presenters = new ArrayList<>();
        // The list has exactly one entry because the activity declares a single injected
        // presenter.
        presenters.add(new presenterBinder());

        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, ProfileEditPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileEditActivity) target).presenter = (ProfileEditPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Creation is handed to the activity so that the presenter gets the activity as its
            // constructor argument.
            return ((ProfileEditActivity) delegated).provideProfileEditPresenter();
        }
    }
}
