/*
 * Tells the MVP library which presenters NewsItemFragment holds and how to fill them.
 * getPresenterFields returns one field object per presenter. The library gets each presenter from
 * that object's providePresenter, which calls the fragment's matching provide method. It then
 * passes the presenter to bind, which casts it and stores it in the fragment's field.
 */
package com.teldavia.android.ui.fragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFragment$$PresentersBinder extends PresenterBinder<NewsItemFragment> {

    @Override
    public List<PresenterField<?, ? super NewsItemFragment>> getPresenterFields() {
        // Capacity 2 matches the two presenter fields added below.
        List<PresenterField<?, ? super NewsItemFragment>> presenters = new ArrayList<>(2);

        presenters.add(new mCommentsPresenterBinder());
        presenters.add(new mPredictionBarPresenterBinder());

        return presenters;
    }

    public class mCommentsPresenterBinder extends PresenterField {

        public mCommentsPresenterBinder() {
            // Declares a LOCAL presenter of class CommentsPresenter; the second field object
            // follows the same pattern for PredictionBarPresenter.
            super(null, PresenterType.LOCAL, null, CommentsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((NewsItemFragment) target).mCommentsPresenter = (CommentsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Creation is delegated to the fragment, which builds the presenter with its current
            // activity.
            return ((NewsItemFragment) delegated).provideCommentsPresenter();
        }
    }

    public class mPredictionBarPresenterBinder extends PresenterField {

        public mPredictionBarPresenterBinder() {
            super(null, PresenterType.LOCAL, null, PredictionBarPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((NewsItemFragment) target).mPredictionBarPresenter = (PredictionBarPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return ((NewsItemFragment) delegated).providePredictionBarPresenter();
        }
    }
}
