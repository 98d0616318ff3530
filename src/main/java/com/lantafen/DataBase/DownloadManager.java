/*
 * Downloads one video per intent on a single worker thread, in arrival order, into the public
 * Downloads directory as VIDEOID.mp4. For each intent it first checks a static cancel list, then
 * compares the reported file size in megabytes with free space. It then streams the body,
 * broadcasting local "progressbarupdate" intents keyed by viewid, and finally answers the
 * Messenger carried in the intent. DOWNLOADING_VIDEOID and DOWNLOADING_USERID expose the current
 * job to other code, and USERID becomes "complete" when a job ends. cancelDownload only works
 * after onCreate has built the list.
 */
package com.lantafen.DataBase;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadManager extends IntentService {

	/**
	 * Sender and service must use this same key for the Messenger extra.
	 */
	public static final String EXTRA_MESSENGER="com.commonsware.android.downloader.EXTRA_MESSENGER";
	public static String DOWNLOADING_VIDEOID;
	public  static String DOWNLOADING_USERID;
	/**
	 * Connect timeout of 5 s and read timeout of 30 s, both in milliseconds.
	 */
	private final int TIMEOUT_CONNECTION=5000;
	private final int TIMEOUT_SOCKET=30000;
	/**
	 * Synchronized because cancelDownload adds from the caller's thread while onHandleIntent reads
	 * and removes on the worker thread.
	 */
	private static List<String> canceledUrlList;
	
	
	
	
	


	public DownloadManager(){
		super("DownloadManager");
		System.out.println("Call to constructor .. via intent ");
	}

	
        @Override
        public void onCreate() {
        	super.onCreate();
			 // Rebuilt on every service creation, so cancellations recorded by an earlier instance
			 // are dropped.
			 canceledUrlList=Collections.synchronizedList(new ArrayList<String>());
        }
		
        @Override
        public void onDestroy() {
        	super.onDestroy();
        }
		
        @Override
        public IBinder onBind(Intent intent) {
        	return super.onBind(intent);
        }
	
	/**
	 * Skips the next queued intent whose VIDEOSCR equals this URL, and that intent gets no reply.
	 * A download already streaming is not interrupted, because downloadFile never checks the list.
	 */
	public static void cancelDownload(String url){
		canceledUrlList.add(url);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String	url	=intent.getStringExtra("VIDEOSCR");
			// Each cancellation consumes one matching intent: if the same URL is queued twice and
			// cancelled once, only the first is skipped.
			if(!canceledUrlList.contains(url)){
			downloadFile(intent);	
			}else
			{
				canceledUrlList.remove(url);
			}
		}
	}
	
	private void downloadFile(Intent intent){
		try {

			DOWNLOADING_VIDEOID=intent.getStringExtra("VIDEOID");
			DOWNLOADING_USERID=intent.getStringExtra("USERID");
			String filelink=intent.getStringExtra("VIDEOSCR");
			System.out.println(filelink);
			URL url = new URL(filelink);
			long startTime = System.currentTimeMillis();

			URLConnection ucon = url.openConnection();
			ucon.setConnectTimeout(TIMEOUT_CONNECTION);
			ucon.setReadTimeout(TIMEOUT_SOCKET);
			// getContentLength gives -1 when the server sends no length.
			int lenghtOfFile = ucon.getContentLength();

			//=====to get avilble space
			long videofile=(lenghtOfFile/1048576);
			float avlible=megabytesAvailable(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
			System.out.println("Avilble space= "+avlible+"\n file size"+filelink );
			// Compared in whole megabytes through integer division: 10,485,760 bytes gives 10, a
			// 1.9 MB file gives 1, and an unknown length of -1 gives 0, so such a download is
			// never refused here.
			if((videofile)>avlible){
				System.out.println("Insufficent Space");
				Bundle extras=intent.getExtras();
				if(extras!=null){
					Messenger messenger=(Messenger)extras.get(DownloadManager.EXTRA_MESSENGER);
					Message msg=Message.obtain();
					Bundle data=new Bundle();
					data.putString("VIDEOID", intent.getStringExtra("VIDEOID"));
					data.putString("INSUF", "INSUF");
					msg.setData(data);
					try {
						messenger.send(msg);
					} catch (RemoteException e1) {
						Log.w(getClass().getName(), "Exception sending message", e1);
					}
				}
				// The INSUF reply is this request's only answer, and nothing downloads any more.
				DOWNLOADING_USERID="complete";
				return;
			}
			else
			{
				//====continue with downloading
				InputStream is = ucon.getInputStream();
				BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
				// Named by video id; FileOutputStream truncates an existing file of the same name.
				FileOutputStream outStream = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+intent.getStringExtra("VIDEOID")+".mp4");
				byte[] buff = new byte[5 * 1024];

				//Read bytes (and store them) until there is nothing more to read(-1)
				int len;
				long total = 0;
				int precente;
				while ((len = inStream.read(buff)) != -1) 
				{
					outStream.write(buff,0,len);
					total += len;
					// Percent of the content length. For example, 2,621,440 of 10,485,760 bytes
					// gives 25, which is broadcast. The same multiple of 5 can repeat across
					// several buffers. Without a known length no percentage is broadcast.
					precente=lenghtOfFile>0?(int)(total*100/lenghtOfFile):-1;
					if(precente%5==0)
					{
						// The percentage is sent as a string under "value".
						update_progressbar(precente,intent.getStringExtra("viewid"));
					}

				}

				//clean up
				outStream.flush();
				outStream.close();
				inStream.close();
				Log.i("SK", "download completed in "
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");
			}
		    

			// notify the caller through the messenger passed in the intent
			Bundle extras=intent.getExtras();
			// This reply carries VIDEOID, which makes the receiver mark the row finished.
			if(extras!=null){
				Messenger messenger=(Messenger)extras.get(DownloadManager.EXTRA_MESSENGER);
				Message msg=Message.obtain();
				Bundle data=new Bundle();
				System.out.println(intent.getStringExtra("VIDEOID"));
				data.putString("VIDEOID", intent.getStringExtra("VIDEOID"));
				msg.setData(data);
				try {
					messenger.send(msg);
					// If send throws, the status stays unchanged and the final 101 broadcast,
					// above the 0 to 100 range the loop produces, is not sent.
					DOWNLOADING_USERID="complete";
					update_progressbar(101,intent.getStringExtra("viewid"));
				} catch (RemoteException e1) {
					Log.w(getClass().getName(), "Exception sending message", e1);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			// A failed download still answers, with no VIDEOID, so the count drops while the row
			// stays pending; its partial file goes.
			new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),intent.getStringExtra("VIDEOID")+".mp4").delete();
			DOWNLOADING_USERID="complete";
			// Failures here, including a missing extras bundle, are caught and only logged.
			try {
				((Messenger)intent.getExtras().get(DownloadManager.EXTRA_MESSENGER)).send(Message.obtain());
			} catch (Exception e1) {
				Log.w(getClass().getName(), "Exception sending message", e1);
			}
		}

	}
	/**
	 * Reads free space at the external storage root as available blocks times block size, then
	 * drops to whole megabytes: 2,000 blocks of 4,096 bytes give 8,192,000 bytes, which is 7.
	 */
	public static float megabytesAvailable(File f) {
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
	    long megAvailable = bytesAvailable / 1048576;
	    System.out.println("Megs :" + megAvailable);
	    return megAvailable;
	}	
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app see it.
	 */
	private void update_progressbar(int value,String vidioID) {
		Intent it=new Intent("progressbarupdate");
		it.putExtra("viewid",vidioID);
		it.putExtra("value", value+"");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);
	}
}
