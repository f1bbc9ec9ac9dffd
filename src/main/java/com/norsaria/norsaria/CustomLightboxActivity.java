/*
 * Plays a YouTube video inside a WebView. It builds the same custom action bar as the other
 * screens, then loads the embed page for the id passed in the intent. JavaScript is enabled and a
 * default WebChromeClient is attached, which HTML5 video in a WebView needs in order to play.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a lesson's YouTube video (extra KEY_VIDEO_ID) in its embedded player.
 */
public class CustomLightboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_lightbox);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_video);
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) v.getParent();
        // Zeroing the Toolbar insets lets the custom action bar fill the whole width.
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();
        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Home opens StudentActivity on top without finishing this screen.
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview_video);
        // JavaScript is switched on before loading, because the embed page builds its player with
        // script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The id is appended as it is; if the extra is missing, getStringExtra returns null and
        // the URL ends in the text "null".
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("KEY_VIDEO_ID"));
    }
}
