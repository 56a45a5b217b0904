/*
 * Runs one HTTP GET in the background while a progress dialog is shown, then posts the response
 * text on the event bus as a ZendeskTaskFinishedEvent. The activity passed in must be a
 * BaseActionBarActivity, because the dialog calls and the error forwarding cast it to that type.
 * As an IPlayerLineView, the task receives request errors from RequestExceptionHandler and passes
 * them on to that activity.
 */
package com.teldavia.android.utils.zendesk;

import android.app.Activity;
import android.os.AsyncTask;

import com.teldavia.android.R;
import com.teldavia.android.api.rest.HttpHelper;
import com.teldavia.android.api.rest.RequestExceptionHandler;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ZendeskTaskFinishedEvent;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;

public class ZendeskTask extends  AsyncTask<Void, Void, String> implements IPlayerLineView {

    private Activity mActivity;

    public ZendeskTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActionBarActivity) mActivity).showProgressDialog("", mActivity.getString(R.string.loading));
    }

    @Override
    protected String doInBackground(Void... params) {
        // This stays empty when the request throws, so after a failure subscribers receive ""
        // rather than null.
        String response = "";
        try {
            response = HttpHelper.doGet("http://x5.net/ip.html", null, mActivity);
        } catch (BaseRequestException e) {
            new RequestExceptionHandler(this).handleException(e);
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread after doInBackground, so subscribers receive the
        // result there.
        BusProvider.getInstance().post(new ZendeskTaskFinishedEvent(result));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ((BaseActionBarActivity) mActivity).hideProgressDialog();
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        ((BaseActionBarActivity) mActivity).onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
    }
}
