/*
 * Links the fragment's three presenter fields to Moxy's presenter binding. getPresenterFields
 * gives the library one PresenterField per presenter. Each field object creates its presenter by
 * calling the fragment's matching provide method, then stores the result in the fragment field
 * through bind. All three are declared LOCAL, with null tag and id arguments.
 */
package com.teldavia.android.ui.fragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.PlayerProfilePresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayerProfileFragment$$PresentersBinder extends PresenterBinder<PlayerProfileFragment> {
    @Override
    public List<PresenterField<?, ? super PlayerProfileFragment>> getPresenterFields() {
        // The library receives the fields in list order: profile, then comments, then prediction
        // bar. Any further presenter on the fragment needs its own binder class added to this
        // list.
        List<PresenterField<?, ? super PlayerProfileFragment>> presenters = new ArrayList<>();
        presenters.add(new mPlayerProfilePresenterBinder());
        presenters.add(new mCommentsPresenterBinder());
        presenters.add(new mPredictionBarPresenterBinder());

        return presenters;
    }

    /**
     * Each binder class casts its target to PlayerProfileFragment, so it works only with that
     * fragment type; any other target throws ClassCastException.
     */
    public class mPredictionBarPresenterBinder extends PresenterField {
        public mPredictionBarPresenterBinder() {
            super(null, PresenterType.LOCAL, null, PredictionBarPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PlayerProfileFragment) target).mPredictionBarPresenter = (PredictionBarPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Creation goes through providePredictionBarPresenter, so the presenter receives
            // whatever activity getActivity returns at the moment the library asks for it.
            return ((PlayerProfileFragment) delegated).providePredictionBarPresenter();
        }
    }


    public class mCommentsPresenterBinder extends PresenterField {
        public mCommentsPresenterBinder() {
            super(null, PresenterType.LOCAL, null, CommentsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PlayerProfileFragment) target).mCommentsPresenter = (CommentsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return ((PlayerProfileFragment) delegated).provideCommentsPresenter();
        }
    }


    public class mPlayerProfilePresenterBinder extends PresenterField {
        public mPlayerProfilePresenterBinder() {
            super(null, PresenterType.LOCAL, null, PlayerProfilePresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PlayerProfileFragment) target).mPlayerProfilePresenter = (PlayerProfilePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return ((PlayerProfileFragment) delegated).providePlayerProfilePresenter();
        }
    }

}
