/*
 * Streams one audio URL through a MediaPlayer while a progress dialog covers the loading wait.
 * onCreate builds a custom action bar and wires the play button, then gives the URL to the player
 * and prepares it asynchronously. The prepared callback hides the dialog and enables the button,
 * and each tap on the button starts or pauses the player depending on whether it is playing. The
 * player is released in onDestroy, so it lives as long as the screen does.
 */
package com.norsaria.norsaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;

/**
 * Plays a lesson's audio (extra audio: an mp3 URL) under its title (extra title_ayet).
 */
public class AudioActivity extends AppCompatActivity {

    private MediaPlayer mediaPlayer;
    private ImageButton btn_play;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar, null);
        TextView titleActivity = (TextView) v.findViewById(R.id.titleActivity);
        titleActivity.setText(R.string.title_activity_audio);
        ImageView backicon = (ImageView) v.findViewById(R.id.back_icon);
        ImageView home_icon = (ImageView) v.findViewById(R.id.home_icon);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view's parent is the support Toolbar; zeroing its content insets lets the
        // custom bar span the full width instead of starting after the default left inset.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBar.show();
        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Home starts StudentActivity without finishing this screen, so the audio screen stays
        // underneath on the back stack.
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), StudentActivity.class);
                startActivity(i);
            }
        });

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        ((TextView) findViewById(R.id.title_ayet)).setText(getIntent().getCharSequenceExtra("title_ayet"));

        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the next action: icon_end while playing, icon_start while paused
                // or finished.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btn_play.setImageResource(R.drawable.icon_start);
                } else {
                    mediaPlayer.start();
                    btn_play.setImageResource(R.drawable.icon_end);
                }
            }
        });

        // The listeners are attached before setDataSource and prepareAsync, so they are in place
        // before any preparation callback can fire.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pDialog.hide();
                btn_play.setEnabled(true);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the track only the icon is reset; the player stays in its
                // completed state, and the next start plays again from the beginning.
                btn_play.setImageResource(R.drawable.icon_start);
            }
        });
        try {
            mediaPlayer.setDataSource(getIntent().getStringExtra("audio"));
            pDialog.show();
            // prepareAsync returns at once; onPrepared runs later on the thread that created the
            // player, which hides the dialog.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.internetError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
