/*
 * Common base for the app's presenters. It holds the current request type, the last error kind,
 * the last failed server event and the Model that issues API calls. The Model defaults to
 * ModelImpl, and initWithTestModel swaps it for ModelTestImpl. onStart registers with the shared
 * event bus so subclasses' @Subscribe handlers receive events; onStop unregisters, and the two
 * calls must be paired. onConnectionError maps network error types onto ErrorType for subclasses
 * to report.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.mvp.model.Model;
import com.teldavia.android.mvp.model.ModelImpl;
import com.teldavia.android.mvp.model.ModelTestImpl;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.ui.activity.IPlayerLineView;

public class BasePresenter<View extends MvpView> extends MvpPresenter<View>
        implements IPlayerLineView {

    protected RequestType mCurrentRequest;
    protected ErrorType mErrorType;
    protected BaseServerEvent mLastFailedEvent;
    protected Model model = new ModelImpl();

    public void onStart() {
        // bus registration
        BusProvider.getInstance().register(this);
    }

    public void onStop() {
        // bus un-registration
        BusProvider.getInstance().unregister(this);
    }

    public BaseServerEvent getLastFailedEvent() {
        return mLastFailedEvent;
    }

    /**
     * Call this before any load, because requests already issued went through the previous model.
     */
    public void initWithTestModel() {
        model = new ModelTestImpl();
    }

    public RequestType getCurrentRequest() {
        return mCurrentRequest;
    }

    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType,
                                  String errorMessage, NetworkErrorEvent errorEvent) {
        // Only two cases are mapped, so any other errorType keeps the mErrorType left by an
        // earlier failure. A null errorType throws NullPointerException in the enum switch.
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                mErrorType = ErrorType.NO_INTERNET;
                break;
            case CONNECTION_TIMEOUT:
                mErrorType = ErrorType.CONNECTION_TIMEOUT;
                break;
        }
    }

}
