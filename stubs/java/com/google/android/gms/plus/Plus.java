package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Stand-in for the Google+ sign-in service (Play services plus): the service is not available
 * here. API is a real Api that GoogleApiClient.Builder.addApi accepts; its client connects
 * without a remote service, and PeopleApi has no signed-in person to give.
 */
public class Plus {

    private static final String TAG = "Plus";

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlusClient, PlusOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlusClient, PlusOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                              PlusOptions options,
                                              GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                              GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new PlusClient(looper, connectionCallbacks);
                }
            };

    public static final Api<PlusOptions> API = new Api<>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final People PeopleApi = new People();

    public static final class PlusOptions implements Api.ApiOptions.HasOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {

        /**
         * No Google+ profile can be read on this machine, so there is no current person.
         */
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            Log.d(TAG, "getCurrentPerson: no Google+ profile available");
            // Always null here, even after the client has connected; the real
            // People.getCurrentPerson gives the signed-in user's Google+ profile once a client
            // built with Plus.API is connected.
            return null;
        }
    }

    /**
     * A client with no remote service behind it: binding succeeds at once, and asking for the
     * service reports the client connected. GoogleApiClient makes both calls on a worker thread
     * and takes the reports only on its own looper, so they are posted there.
     */
    static final class PlusClient implements Api.Client {

        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
        private volatile boolean mConnected;

        PlusClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            mHandler = new Handler(looper);
            mConnectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mConnected = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
