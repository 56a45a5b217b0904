/*
 * Tells the MVP library how to create and attach the activity's FilterPresenter.
 * getPresenterFields returns one field descriptor: providePresenter builds the presenter through
 * the activity's factory method, and bind stores the result in the activity's presenter field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.FilterPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewsFilterActivity$$PresentersBinder extends PresenterBinder<NewsFilterActivity> {
    @Override
    public List<PresenterField<?, ? super NewsFilterActivity>> getPresenterFields() {
        List<PresenterField<?, ? super NewsFilterActivity>> presenterFields = new ArrayList<>();
        presenterFields.add(new presenterBinder());
        return presenterFields;
    }


    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // Declares a LOCAL presenter of class FilterPresenter, with no tag and no id passed.
            super(null, PresenterType.LOCAL, null, FilterPresenter.class);
        }

        @Override
        public void bind(Object o, MvpPresenter presenter) {
            ((NewsFilterActivity) o).presenter = (FilterPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Goes through the activity's @ProvidePresenter method, so the presenter is built with
            // the activity as its argument.
            return ((NewsFilterActivity) delegated).provideFilterPresenter();
        }
    }
}
