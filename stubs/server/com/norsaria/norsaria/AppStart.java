/*
 * The start of the app here, where Robolectric is its host: starts the backend replacement on
 * 127.0.0.1 (port: -Dport, 8080 by default), points the app at it with server.url, opens the launcher
 * MainActivity and prints what it shows, then follows its groups button and prints that screen once
 * the server's reply is in. Kept out of the default test run: mvn -B test -Dtest=AppStart
 */
package com.norsaria.norsaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("port", 8080));
        System.setProperty("server.url", backend.url());
        System.out.println("backend: " + backend.url());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(main);
            main.findViewById(R.id.btn_groups).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            GroupeActivity groups = Robolectric.buildActivity(GroupeActivity.class, next).setup().get();
            ListView list = (ListView) groups.findViewById(R.id.list_view_groupe);
            long deadline = System.currentTimeMillis() + 10_000;
            while (list.getAdapter().getCount() == list.getHeaderViewsCount() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(groups);
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  row " + i + ": " + texts(row));
            }
        } finally {
            backend.stop();
        }
    }

    private static void print(Activity activity) {
        View bar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getCustomView();
        System.out.println("== " + activity.getClass().getSimpleName() + " [" + texts(bar) + "]");
        System.out.println("  " + texts(activity.findViewById(android.R.id.content)));
    }

    /** The texts of the shown TextViews (and Buttons) under a view. */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return "'" + ((TextView) v).getText() + "' ";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup && !(v instanceof ListView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
