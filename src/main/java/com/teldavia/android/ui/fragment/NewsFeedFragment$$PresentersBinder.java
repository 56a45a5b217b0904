/*
 * Tells the presenter framework how to create NewsFeedFragment's two presenters and how to store
 * each one back into the fragment. The framework calls getPresenterFields to get one field object
 * per presenter. For each field it calls providePresenter on the fragment to build the presenter,
 * then bind to assign it to the matching fragment field. Both fields are declared LOCAL, with no
 * tag and no presenter id.
 */
package com.teldavia.android.ui.fragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.NewsFeedPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment$$PresentersBinder extends PresenterBinder<NewsFeedFragment> {

    @Override
    public List<PresenterField<?, ? super NewsFeedFragment>> getPresenterFields() {
        // A new list is built on each call. It has exactly two entries, news feed first and
        // prediction bar second.
        List<PresenterField<?, ? super NewsFeedFragment>> presenters = new ArrayList<>();

        presenters.add(new mNewsFeedPresenterBinder());
        presenters.add(new mPredictionBarPresenterBinder());

        return presenters;
    }



    public class mNewsFeedPresenterBinder extends PresenterField {

        public mNewsFeedPresenterBinder() {
            // The arguments are a null tag, LOCAL scope, a null presenter id and the presenter
            // class that providePresenter must return.
            super(null, PresenterType.LOCAL, null, NewsFeedPresenter.class);
        }

        /**
         * The cast assumes the delegated object is a NewsFeedFragment. The field is written
         * directly, so it must stay visible within this package.
         */
        @Override
        public void bind(Object delegated, MvpPresenter presenter) {
            ((NewsFeedFragment) delegated).mNewsFeedPresenter = (NewsFeedPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Delegates to the fragment's provide method, which passes getActivity() to the
            // presenter, so the fragment must be attached when this runs.
            return ((NewsFeedFragment) delegated).provideNewsFeedPresenter();
        }

    }

    public class mPredictionBarPresenterBinder extends PresenterField {

        public mPredictionBarPresenterBinder() {
            super(null, PresenterType.LOCAL, null, PredictionBarPresenter.class);
        }

        @Override
        public void bind(Object delegated, MvpPresenter presenter) {
            ((NewsFeedFragment) delegated).mPredictionBarPresenter = (PredictionBarPresenter) presenter;
        }

        /**
         * Mirrors the news feed field: it builds the presenter through the fragment's own provide
         * method, using the fragment's current activity.
         */
        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return ((NewsFeedFragment) delegated).providePredictionBarPresenter();
        }

    }

}
