/*
 * Stand-in for a part of Google Play Services (app indexing), which no registry here serves.
 * Only the members StudentMatnDetailActivity calls; connect/start/end index nothing, they keep state.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        // Connected at once; Play Services connects asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
