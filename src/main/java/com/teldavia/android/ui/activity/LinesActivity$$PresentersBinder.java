/*
 * Tells the MVP library how to create and attach the activity's presenter. getPresenterFields
 * returns one field descriptor: its providePresenter asks the activity for a new presenter, and
 * its bind writes that presenter into the activity's presenter field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.LinesPresenter;

import java.util.ArrayList;
import java.util.List;

public class LinesActivity$$PresentersBinder extends PresenterBinder<LinesActivity> {
    @Override
    public List<PresenterField<?, ? super LinesActivity>> getPresenterFields() {
        List<PresenterField<?, ? super LinesActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // The presenter is scoped LOCAL to the activity instance, and the class argument tells
            // the library which presenter type this field holds.
            super(null, PresenterType.LOCAL, null, LinesPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((LinesActivity) target).presenter = (LinesPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return ((LinesActivity) delegated).provideLinesPresenter();
        }
    }
}
