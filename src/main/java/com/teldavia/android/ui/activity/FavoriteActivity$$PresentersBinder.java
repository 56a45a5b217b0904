/*
 * Declares to the MVP library the single presenter slot of FavoriteActivity. The library gets the
 * presenter from the activity's provider method and writes it into the activity's presenter field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.FollowedPlayersPresenter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity$$PresentersBinder extends PresenterBinder<FavoriteActivity> {

    @Override
    public List<PresenterField<?, ? super FavoriteActivity>> getPresenterFields() {
        List<PresenterField<?, ? super FavoriteActivity>> presenters = new ArrayList<>();

        // FavoriteActivity has just one injected presenter, so the list holds only this field.
        presenters.add(new presenterBinder());

        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // The presenter is a local FollowedPlayersPresenter, and the tag arguments are null.
            super(null, PresenterType.LOCAL, null, FollowedPlayersPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((FavoriteActivity) target).presenter = (FollowedPlayersPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Delegates to the activity's @ProvidePresenter method, so the presenter is built with
            // the activity as its constructor argument.
            return ((FavoriteActivity) delegated).provideFollowedPlayersPresenter();
        }
    }
}
