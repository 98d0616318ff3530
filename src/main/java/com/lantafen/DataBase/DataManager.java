/*
 * Queues video downloads on a background service and keeps an on-screen count of those still
 * running. insertIntoDB stores a row through the shared database helper and then starts
 * DownloadManager. The intent carries the video id, the source URL and a Messenger wrapping this
 * class's handler. updateForPending restarts an already stored row the same way, without
 * inserting. Every start raises the static count and shows it in the TextView, and every reply on
 * the handler lowers it again.
 */
package com.lantafen.DataBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class DataManager {
	private Database_helper mDataBase;
	private static DataManager dataManager;
	/**
	 * Taken from the first getInstance call only, because later calls return the existing
	 * instance; toasts use this Activity and all count updates go to this one view.
	 */
	Activity ctx;
	TextView textview;
	/**
	 * Static count of started downloads that have had no reply yet, shared by every caller.
	 */
	public static int count=0;

	private DataManager(Activity ctx,TextView textview) {
		this.mDataBase = Database_helper.getInstance(ctx);
		this.ctx=ctx;
		this.textview=textview;
	}

	public static DataManager getInstance(Activity ctx,TextView textview) {
		if (dataManager == null) {
			dataManager = new DataManager(ctx,textview);
		}
		return dataManager;
	}

	public void insertIntoDB(String VIDEOID,String VIDEONAME,String VIDEOIMAGE,String VIDEODESC,String VIDEOSCR,String USERID,String USERNAME,String USERIMAGE,String FLAG,Context ctx){
		mDataBase.insertondownload(VIDEOID, VIDEONAME, VIDEOIMAGE, VIDEODESC, VIDEOSCR, USERID, USERNAME, USERIMAGE, FLAG);
		Intent i= new Intent(ctx.getApplicationContext(), DownloadManager.class);
		i.putExtra("VIDEOID", VIDEOID);
		i.putExtra("USERID", USERID);
		i.putExtra("VIDEOSCR", VIDEOSCR);
		// The service keys its progress broadcasts by viewid, so this download's progress is
		// reported under its video id.
		i.putExtra("viewid", VIDEOID);
		i.putExtra(DownloadManager.EXTRA_MESSENGER, new Messenger(handler));
		ctx.getApplicationContext().startService(i);
		// Example: two inserts before any reply leave count at 2 and the view showing "2".
		DataManager.count++;
		textview.setText(DataManager.count+"");

	}

	public void	updateForPending(String VIDEOID,String VIDEOSCR,String viewid){
		Intent i= new Intent(ctx.getApplicationContext(), DownloadManager.class);
		i.putExtra("VIDEOID", VIDEOID);
		i.putExtra("VIDEOSCR", VIDEOSCR);
		i.putExtra("viewid", VIDEOID);
		i.putExtra(DownloadManager.EXTRA_MESSENGER, new Messenger(handler));
		ctx.getApplicationContext().startService(i);
		DataManager.count++;
		textview.setText(DataManager.count+"");

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd=msg.getData();
			if(bd!=null){
				// Each reply lowers the count by one, and at zero the text is cleared and the view
				// hidden.
				DataManager.count--;
				if(DataManager.count!=0){
					textview.setText(DataManager.count+"");

				}
				else {
					textview.setText("");
					textview.setVisibility(View.GONE);
				}
				if(bd.containsKey("INSUF")){

					Toast.makeText(ctx, "Insufficent Space Please Delete DATA", Toast.LENGTH_SHORT).show();
				}
				else {
					String videoid=bd.getString("VIDEOID");

					// A reply without INSUF marks every stored row with this video id as finished.
					mDataBase.updateflag(videoid);
				}
			}
			else
			{
				DataManager.count--;
				if(DataManager.count!=0){
					textview.setText(DataManager.count+"");

				}
				else {
					textview.setText("");
					textview.setVisibility(View.GONE);

				}

			}

		}
	};

	public void updateCountInCaseOfPending(String videoUrl) {

		DownloadManager.cancelDownload(videoUrl);
		// A skipped intent gets no reply from the service, so the count is lowered here instead; a
		// count of 1 or less resets to 0 and hides the view, so this path never goes below zero.
		if(DataManager.count>1){
			DataManager.count--;
			textview.setText(DataManager.count+"");
		}else{
			DataManager.count=0;
			textview.setVisibility(View.GONE);
		}

	}
	public boolean isVideoDownlaod(String VideoId){
		// True for any stored row of the video, finished or still pending.
		return  mDataBase.CheckVideoDownload(VideoId);
	}

}
