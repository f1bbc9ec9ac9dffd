/*
 * Stand-in for a part of Google Play Services (app indexing), which no registry here serves.
 * Only the members StudentMatnDetailActivity calls; connect/start/end index nothing, they keep state.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class AppIndex {

    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {

        /** The titles of the actions started on a connected client and not yet ended. */
        final Set<String> started = new HashSet<String>();

        /**
         * Returns void, unlike Play Services' PendingResult.
         */
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected())
                started.add(action.title);
        }

        public void end(GoogleApiClient client, Action action) {
            started.remove(action.title);
        }
    }
}
