/*
 * Shows pages or playlists, held as JSON objects, as list rows with a name and an image. The type
 * string given to updateList decides which JSON fields are read. The constructor leaves that type
 * unset and getView calls equals on it, so updateList must run before any row is drawn.
 */
package com.lantafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantafen.utils.ImageLoader;
import com.sk.downloader.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragNonSourceVideoAdapter extends BaseAdapter {
	private Context mContext;
	public List<JSONObject> mList;
	private ImageLoader mImageLoader;
	private String mType;
	
	public FragNonSourceVideoAdapter(Context mactivity, List<JSONObject> list) {
		mContext = mactivity;
		mList = list;
		mImageLoader = new ImageLoader(mContext, R.mipmap.tranparent);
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
			convertView = View.inflate(mContext, R.layout.frag_video_adapter, null);
		}
		
		final TextView tvDEscription = (TextView) convertView.findViewById(R.id.textView1);
		final TextView tvUserName = (TextView) convertView.findViewById(R.id.textView2);
		final ImageView ivVideoImage = (ImageView) convertView.findViewById(R.id.imageView1);
		// This spinner is never added to the row's layout. It exists only to be passed to the
		// image loader.
		final ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		final JSONObject main = mList.get(position);
		// For "pageVideo" the count is the length of videos.data. For example, three entries show
		// "3 Videos", and a page without "videos" shows "0 Videos". If picture.data is missing,
		// the JSONException is caught and the row keeps its earlier text and image.
		if(mType.equals("pageVideo")){
			tvUserName.setVisibility(View.VISIBLE);			
			try {
				JSONObject pictureData =main.getJSONObject("picture").getJSONObject("data");
				final int count;
				if(main.has("videos")){
					JSONObject videosjson = main.optJSONObject("videos");
					JSONArray videoDataArr = videosjson.optJSONArray("data");
					count = videoDataArr.length();
				}else{
					count=0;
				}

					tvUserName.setText(count+" Videos");
					tvDEscription.setText(""+main.optString("name"));
					mImageLoader.DisplayImage(pictureData.optString("url"), ivVideoImage, 80, progressBar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(mType.equals("crazy") || mType.equals("playList")){
			tvUserName.setVisibility(View.GONE);
			tvDEscription.setText(""+main.optString("name"));
			mImageLoader.DisplayImage(main.optString("pic_large"), ivVideoImage, 80, progressBar);
		}

	
		return convertView;
	}
	
	/**
	 * The type is stored before notifying, so the redraw already uses the new rendering branch.
	 */
	public void updateList( List<JSONObject> newlist, String videoType) {
		mType=videoType;
		mList.clear();
		mList.addAll(newlist);
		notifyDataSetChanged();
	}

}
