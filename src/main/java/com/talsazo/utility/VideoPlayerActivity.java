/*
 * Opens a VideoView on the path given as fileName, attaches a MediaController for play, pause and
 * seek, and starts playing at once.
 */
package com.talsazo.utility;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talsazo.utility.base.BaseActivity;

/**
 * Plays the local video file whose path is passed as "fileName", with the standard controls.
 */
public class VideoPlayerActivity extends BaseActivity {
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("fileName"));
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; nothing restarts it on return, so the user
        // resumes with the controls.
        videoView.pause();
    }
}
