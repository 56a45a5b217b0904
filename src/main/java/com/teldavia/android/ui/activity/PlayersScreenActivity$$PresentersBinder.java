/*
 * Tells the MVP library how to fill the players screen's single presenter field.
 * getPresenterFields returns one LOCAL field with no tag. Its providePresenter asks the activity
 * for the presenter, and bind writes that presenter into the activity's package-visible field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.PlayersScreenPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayersScreenActivity$$PresentersBinder extends PresenterBinder<PlayersScreenActivity> {


    public class presenterBinder extends PresenterField {

        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, PlayersScreenPresenter.class);
        }

        public void bind(Object target, MvpPresenter presenter) {
            ((PlayersScreenActivity)target).presenter = (com.teldavia.android.mvp.presenter.PlayersScreenPresenter)presenter;
        }

        public MvpPresenter<?> providePresenter(final Object delegated) {
            // delegated is the activity, so the presenter is built by the activity's
            // @ProvidePresenter method, which passes the activity in.
            return ((PlayersScreenActivity)delegated).providePlayersPresenter();
        }

    }

    @Override
    public List<PresenterField<?, ? super PlayersScreenActivity>> getPresenterFields() {
        List<PresenterField<?, ? super PlayersScreenActivity>> presenters = new ArrayList<PresenterField<?, ? super PlayersScreenActivity>>();
        presenters.add(new presenterBinder());
        return presenters;
    }


}
