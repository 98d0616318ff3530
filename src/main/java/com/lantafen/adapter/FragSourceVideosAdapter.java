/*
 * Lists video JSON objects, each with a download button. A click stores the video's details
 * through DataManager and hides the button. On later binds, the button stays hidden for any id
 * that DataManager reports as downloaded. The count view is looked up once in the host activity,
 * shared with DataManager and made visible on each click. As in the other adapters, mType is unset
 * until updateList runs, and getView depends on it.
 */
package com.lantafen.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantafen.DataBase.DataManager;
import com.lantafen.utils.ImageLoader;
import com.sk.downloader.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragSourceVideosAdapter extends BaseAdapter {
	public List<JSONObject> mList;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	private TextView mTvCount;
	private String mType;
	private DataManager dataMaanager;
	
	public FragSourceVideosAdapter(Activity activity, List<JSONObject> list) {
		mActivity = activity;
		mList = list;
		mImageLoader = new ImageLoader(mActivity, R.mipmap.tranparent);
		// The host activity's layout must already contain downloadcount when this adapter is
		// built, or the field is null.
		mTvCount = (TextView) mActivity.findViewById(R.id.downloadcount);
		dataMaanager= DataManager.getInstance(activity, mTvCount);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.frag_video_next_adapter, null);
		}
		
		TextView tvDEscription = (TextView) convertView.findViewById(R.id.textView1);
		TextView tvUserName = (TextView) convertView.findViewById(R.id.textView2);
		ImageView ivUserImage = (ImageView) convertView.findViewById(R.id.imageView2);
		ImageView ivVideoImage = (ImageView) convertView.findViewById(R.id.imageView1);
		ImageView ivDownload = (ImageView) convertView.findViewById(R.id.imageView3);
		RelativeLayout relUserImage = (RelativeLayout) convertView.findViewById(R.id.relUserImage);
		final ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		// The row position is kept as a string tag, so the shared click listener can find the item
		// this recycled row currently shows. For example, row 4 gets tag "4", which is parsed back
		// to 4.
		ivDownload.setTag(""+position);
		JSONObject main = mList.get(position);
		try {
			
			// Items that are not playlists must carry "from" with picture.data. If either is
			// missing, the exception is caught, and the download-button check below still runs
			// because it sits outside the try.
			if(!mType.equals("playList")){
				relUserImage.setVisibility(View.VISIBLE);
				JSONObject userobj =main.getJSONObject("from");
				JSONObject pictureData =userobj.getJSONObject("picture").getJSONObject("data");
				if(main.has("description")){
					tvDEscription.setText(main.optString("description"));
				}else{
					tvDEscription.setText("Video");
				}
				tvUserName.setText(""+userobj.optString("name"));
				mImageLoader.DisplayImage(pictureData.optString("url"), ivUserImage, 80, progressBar);
				mImageLoader.DisplayImage(main.optString("picture"), ivVideoImage, 80, progressBar);
			}else{
				// optString returns an empty string when "description" is absent, so such playlist
				// rows show no text.
				relUserImage.setVisibility(View.GONE);
				tvDEscription.setText(main.optString("description"));
				mImageLoader.DisplayImage(main.optString("picture"), ivVideoImage, 80, progressBar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Visibility is set in both branches, because a recycled row could otherwise keep another
		// video's hidden or shown button.
		if(dataMaanager.isVideoDownlaod(main.optString("id")) ){
			ivDownload.setVisibility(View.GONE);
		}else{
			ivDownload.setVisibility(View.VISIBLE);
		}

		ivDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTvCount.setVisibility(View.VISIBLE);
				// This local position, read from the tag, hides the getView parameter, so the
				// click uses the item bound most recently.
				int position = Integer.parseInt(v.getTag()+"");
				JSONObject main = mList.get(position);
				JSONObject userobj;
				try {
					// "from" is required here even for playlist items. Without it, the exception
					// is logged, nothing is inserted and the button stays visible.
					userobj = main.getJSONObject("from");
					JSONObject pictureData =userobj.getJSONObject("picture").getJSONObject("data");
					String USERID = userobj.optString("id");
					String surce = main.optString("source");
					String VIDEOID = main.optString("id");
					String Username =  userobj.optString("name");
					String UserImage = pictureData.optString("url");
					String videoImage = main.optString("picture");
					String description = "Video";
					if(main.has("description")){
						description = main.optString("description");
					}
					// The same description value fills two argument slots. The call hands
					// mActivity to DataManager along with the data.
					dataMaanager.insertIntoDB(VIDEOID, description, videoImage, description, surce, USERID, Username, UserImage, "0", mActivity);
					// The button is hidden right away rather than waiting for the next getView to
					// ask DataManager.
					v.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}
	/**
	 * The type is assigned before notifyDataSetChanged so that the redrawn rows take the matching
	 * branch.
	 */
	public void updateList( List<JSONObject> newlist, String type) {
		mList.clear();
		mList.addAll(newlist);
		mType = type;
		notifyDataSetChanged();
	}
}
