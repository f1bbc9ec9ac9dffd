package com.norsaria.utilities;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * The application: holds the one Volley queue of all screens.
 * With the system property server.url set (e.g. http://127.0.0.1:8080), every request goes to that
 * server: the scheme, host and any path before /Mobile/ or /mobile/ are replaced by it.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use, and server.url is read only then, so setting the
        // property later does not change a queue that already exists.
        if (mRequestQueue == null) {
            final String server = System.getProperty("server.url");
            HurlStack stack = new HurlStack(server == null ? null : new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return rewrite(url, server);
                }
            });
            mRequestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(stack));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    static String rewrite(String url, String server) {
        // "/Mobile/" is looked for before "/mobile/", so the capitalised form wins when a URL
        // holds both.
        int path = url.indexOf("/Mobile/");
        if (path < 0)
            path = url.indexOf("/mobile/");
        if (path < 0)
            path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
