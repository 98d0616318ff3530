/*
 * Backs a list of queued downloads with DataList records, showing each video's name, its thumbnail
 * through ImageLoader, and a status that depends on the record's flag. The constructor keeps the
 * caller's list object itself. updateList empties and refills that same object, so the caller's
 * list changes too.
 */
package com.lantafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantafen.DataBase.DataList;
import com.lantafen.utils.ImageLoader;
import com.sk.downloader.R;

import java.util.List;

public class Downloading_adapter extends BaseAdapter {
	private Context mContext;
	public List<DataList> mList;
	private ImageLoader mLoader;
	
	public Downloading_adapter(List<DataList> lists, Context context) {
		mList = lists;
		mContext = context;
		mLoader = new ImageLoader(context, R.mipmap.tranparent);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is reset from the record at this position.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.downloading_adapter, null);
		}
		
		TextView videonameTV = (TextView) convertView.findViewById(R.id.filename);
		TextView videoStatus = (TextView) convertView.findViewById(R.id.persentage);
		LinearLayout linerProgressUpdate = (LinearLayout)convertView.findViewById(R.id.linerProgressUpdate);
		ProgressBar bar = (ProgressBar)convertView.findViewById(R.id.progressbar);
		final ProgressBar bar1 = (ProgressBar)convertView.findViewById(R.id.progressBar1);
		final ImageView imageview = (ImageView)convertView.findViewById(R.id.mainimage);
		final DataList dataList = mList.get(position);
		
		final String videoname = dataList.getVIDEONAME();
		final String imagesrc = dataList.getVIDEOIMAGE();
		final String FLAG = dataList.getFLAG();
		
		// Flag "0" means pending: the status text and its row are shown and the progress bar is
		// hidden. Flag "1" hides the whole status row. Any other flag changes no visibility, so
		// the row keeps whatever state it was inflated or recycled with.
		if(FLAG.equals("0")){
			videoStatus.setText("Pending");
			bar.setVisibility(View.GONE);
			videoStatus.setVisibility(View.VISIBLE);
			linerProgressUpdate.setVisibility(View.VISIBLE);
		}
		if(FLAG.equals("1")){
			videoStatus.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			linerProgressUpdate.setVisibility(View.GONE);
		}		
		videonameTV.setText(videoname);
		// The second progress bar in the row goes to the loader together with the thumbnail URL.
		mLoader.DisplayImage(imagesrc, imageview, 60, bar1);
		return convertView;
	}
	
	void loading(final View v, DataList getdata) {
	}
	
	/**
	 * notifyDataSetChanged runs after the list is refilled, so the ListView redraws from the new
	 * contents.
	 */
	public void updateList( List<DataList> newlist) {
		mList.clear();
		mList.addAll(newlist);
		notifyDataSetChanged();
	}

}
