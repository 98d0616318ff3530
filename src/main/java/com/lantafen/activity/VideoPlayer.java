/*
 * Plays a video either streamed from the "URL" intent extra or read from a downloaded .mp4 named
 * by the "VIDEOID" extra. onCreate installs a crash handler when external storage is mounted,
 * builds the buffering dialog and the media controller, and then picks a playback path. Streaming
 * keeps the dialog up until the player reports it is prepared. Any playback error dismisses the
 * dialog and closes the activity.
 */
package com.lantafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lantafen.utils.TopExceptionHandler;
import com.sk.downloader.R;

public class VideoPlayer extends Activity {
	
	private ProgressDialog mProgressDialog;
	private  VideoView  mVideoView;
	private MediaController mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
		// The instanceof check stops a second handler from being installed each time this activity
		// is created.
		if(! ( Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler )){
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(
				"/sdcard/test.txt",
				"http://crash-reports.example/reports/crash.php"+"/crash.php",
				this));
		}
		}
		setContentView(R.layout.videoview);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Buffering video...");
		mProgressDialog.setCancelable(true);
		mVideoView = (VideoView) findViewById(R.id.videoView1);
		mMediaController = new MediaController(this);
		
		Intent intent = getIntent();
		// When both extras are present, "URL" wins; with neither, nothing is played.
		if(intent != null && intent.hasExtra("URL") ){
			String url = intent.getStringExtra("URL");
			playvideo(url);
		}else if(intent.hasExtra("VIDEOID")){
			String videoid = intent.getStringExtra("VIDEOID");
			videoPlayOffline(videoid);
		}
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only the unknown and server-died codes show a toast; any other code closes the
				// screen without a message.
				switch (what) {
				   case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				      Toast.makeText(VideoPlayer.this, "unknown media playback error", Toast.LENGTH_SHORT).show();
				      break;

				   case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				      Toast.makeText(VideoPlayer.this, "server connection died", Toast.LENGTH_SHORT).show();

				      break;
				}
					mProgressDialog.dismiss();
					finish();
				// Returning true marks the error as handled, so VideoView does not go on to its
				// completion callback.
				return true;
			}
		});

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void playvideo(final String videopath) {
		mProgressDialog.show();
		try {
			this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
			Uri video = Uri.parse(videopath);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setVideoURI(video);
			// Playback starts only once preparation finishes, so the buffering dialog covers the
			// whole network load.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
				mProgressDialog.dismiss();
				mVideoView.start();
				}
			});

		} catch (Exception e) {
			mProgressDialog.dismiss();
			Toast.makeText(this,"Video Play Error :" + e.getMessage(), Toast.LENGTH_SHORT ).show();
		}

	}
	
	/*
	 * Plays a downloaded video from the public Downloads directory.
	 */
	private void videoPlayOffline(String VIdeoId) {
		// For example, VIDEOID "abc" resolves to abc.mp4 inside the public Downloads folder. This
		// path starts at once, with no buffering dialog.
		mVideoView.setVideoPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+VIdeoId+".mp4");
		mMediaController.setAnchorView(mVideoView);
		mMediaController.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mMediaController);
		mVideoView.start();

	}
}
