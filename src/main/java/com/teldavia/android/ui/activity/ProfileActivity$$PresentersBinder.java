/*
 * Connects ProfileActivity to the Moxy MVP framework. getPresenterFields returns a single field
 * descriptor: its providePresenter asks the activity for a ProfilePresenter, and its bind stores
 * that presenter in the activity's mProfilePresenter field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.ProfilePresenter;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity$$PresentersBinder extends PresenterBinder<ProfileActivity> {
    @Override
    public List<PresenterField<?, ? super ProfileActivity>> getPresenterFields() {
        List<PresenterField<?, ? super ProfileActivity>> presenters = new ArrayList<>();
        presenters.add(new mProfilePresenterBinder());
        return presenters;
    }

    public class mProfilePresenterBinder extends PresenterField {
        public mProfilePresenterBinder() {
            // Registers the presenter as LOCAL type for the ProfilePresenter class.
            super(null, PresenterType.LOCAL, null, ProfilePresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ProfileActivity) target).mProfilePresenter = (ProfilePresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Creation goes through the activity's @ProvidePresenter method, so the presenter is
            // built with the activity as its constructor argument.
            return ((ProfileActivity)delegated).provideProfilePresenter();
        }
    }
}
