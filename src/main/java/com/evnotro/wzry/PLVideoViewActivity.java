package com.evnotro.wzry;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the "videoPath" extra. The "mediaCodec" extra chose the decoder of the original player;
 * VideoView has no such choice.
 */
public class PLVideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl_video_view);
		final View loadingView = findViewById(R.id.LoadingView);
		VideoView videoView = (VideoView) findViewById(R.id.VideoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingView.setVisibility(View.GONE);
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
		videoView.start();
	}
}
