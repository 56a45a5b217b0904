package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.ExpertsPresenter;

import java.util.ArrayList;
import java.util.List;

public class ExpertsActivity$$PresentersBinder extends PresenterBinder<ExpertsActivity> {
    @Override
    public List<PresenterField<?, ? super ExpertsActivity>> getPresenterFields() {
        List<PresenterField<?, ? super ExpertsActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, ExpertsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ExpertsActivity) target).presenter = (ExpertsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Uses the activity's factory so the presenter is built with that activity.
            return ((ExpertsActivity) delegated).provideExpertsPresenter();
        }
    }
}
