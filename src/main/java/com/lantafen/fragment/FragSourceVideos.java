/*
 * Fills a swipe list with one JSONObject per video and opens VideoPlayer on a tap. onCreateView
 * reads the two arguments, sets up the activity's shared toolbar and picks the source: either a
 * Graph API edge fetched through getVideos, or the local database through playlistVideos. Both
 * paths end in mAdapter.updateList with the new objects and the mode, and onItemClick later
 * indexes the adapter's list by position. mVideoType is set once in onCreateView and read again on
 * each tap, so both paths must agree on the keys they put in each object.
 */
package com.lantafen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lantafen.DataBase.DataList;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.activity.MainActivity;
import com.lantafen.activity.VideoPlayer;
import com.lantafen.adapter.FragSourceVideosAdapter;
import com.lantafen.utils.Internet;
import com.sk.downloader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the videos themselves for the "videoType" argument: the user's uploaded or tagged videos,
 * the videos of the page, friend or crazy-list entry passed as "videoJsonObject", or that
 * playlist entry's downloaded videos. A tap plays the video.
 */
public class FragSourceVideos extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Non-cancelable wait dialog, shown only while a Graph request is out. It is created in
     * onCreateView, and onDestroy relies on that having run.
     */
    private ProgressDialog mBar;
    private SwipeMenuListView mListView;
    private FragSourceVideosAdapter mAdapter;
    /**
     * The videoType argument; it chooses both the data source here and the extra that onItemClick
     * sends.
     */
    private String mVideoType;
    private MainActivity mActivity;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The user can't dismiss this dialog, so one still up when the fragment goes is cancelled
        // here rather than left over the activity.
        if (mBar.isShowing())
            mBar.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_videos, container, false);
        mBar = new ProgressDialog(getActivity());
        mBar.setMessage("Please wait...");
        mBar.setCancelable(false);
        mActivity = (MainActivity) getActivity();

        mListView = (SwipeMenuListView) view.findViewById(R.id.listView1);
        // Starts empty; rows appear only when getVideos' callback or playlistVideos hands the
        // adapter a list.
        mAdapter = new FragSourceVideosAdapter(getActivity(), new ArrayList<JSONObject>());
        mListView.setAdapter(mAdapter);
        Bundle bundle = getArguments();
        // videoType must be present: without it mVideoType is null and the first equals below
        // throws.
        mVideoType = bundle.getString("videoType");
        JSONObject source = new JSONObject();
        // A missing or malformed videoJsonObject leaves the empty object, so every optString read
        // below gives empty text.
        try {
            source = new JSONObject(bundle.getString("videoJsonObject", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The toolbar belongs to MainActivity and is shared by its fragments, so each one sets the
        // back arrow, the title and the right text for itself. The arrow's click is routed to
        // onClick.
        mActivity.mIvLeft.setVisibility(View.VISIBLE);
        mActivity.mIvLeft.setImageResource(R.mipmap.ic_action_previous_item);
        mActivity.mTvRight.setVisibility(View.GONE);
        // Only the exact strings below are matched; any other type reads the source's id, so an id
        // of 123 requests /123/videos.
        if (mVideoType.equals("uploadVideo")) {
            mActivity.mTvTitle.setText("My Videos");
            getVideos("/me/videos/uploaded");
        } else if (mVideoType.equals("tagVideo")) {
            mActivity.mTvTitle.setText("Tagged Videos");
            getVideos("/me/videos/tagged");
        } else if (mVideoType.equals("playList")) {
            mActivity.mTvTitle.setText(source.optString("name"));
            // Playlist entries read downloaded rows from the device, with no network and no
            // dialog.
            playlistVideos(source.optString("id"));
        } else {
            mActivity.mTvTitle.setText(source.optString("name"));
            getVideos("/" + source.optString("id") + "/videos");
        }

        mListView.setOnItemClickListener(this);
        mActivity.mIvLeft.setOnClickListener(this);
        return view;
    }

    private void getVideos(String path) {
        // When offline, no request is made and the list stays as it was; only the toast appears.
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            mBar.show();
            Bundle params = new Bundle();
            // Asks only for the fields the list and player use: source is the stream URL that
            // onItemClick passes on, and the uploader's id, name and picture come nested under
            // from.
            params.putString("fields", "id,source,description,picture,from{id,name,picture}");
            new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, HttpMethod.GET,
                    new GraphRequest.Callback() {

                        public void onCompleted(GraphResponse response) {
                            // Hidden rather than cancelled, so a later request can show the same
                            // dialog again.
                            mBar.hide();
                            JSONObject videoData = response.getJSONObject();
                            List<JSONObject> jsonList = new ArrayList<JSONObject>();
                            // Anything that goes wrong here ends in the catch, including a
                            // response with no JSON or no data array. The list then keeps its old
                            // rows and the error toast shows.
                            try {
                                JSONArray dataArray = videoData.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    jsonList.add(dataArray.getJSONObject(i));
                                }
                                // Reached only after every entry has parsed, so the adapter never
                                // gets part of a page.
                                mAdapter.updateList(jsonList, mVideoType);
                            } catch (Exception ex) {
                                System.out.println(ex);
                                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).executeAsync();
        } else {
            Toast.makeText(getActivity(), R.string.Internet_Error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The uploader's finished downloads, under the keys that the adapter reads in playList mode.
     */
    private void playlistVideos(String userId) {
        // The id passed in is the playlist entry's id, taken from videoJsonObject.
        List<DataList> mList = Database_helper.getInstance(getActivity()).PlaylistVideoSource(userId);
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        for (DataList video : mList) {
            // Keys match those of the Graph rows but include no source key, which is why
            // onItemClick sends VIDEOID in this mode.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", video.getVIDEOID());
                jsonObject.put("description", video.getVIDEODESC());
                jsonObject.put("picture", video.getVIDEOIMAGE());
                // A row whose put throws is left out rather than added half filled.
                jsonList.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapter.updateList(jsonList, "playList");
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar arrow is wired to this listener; it pops the last fragment transaction.
        if (v == mActivity.mIvLeft) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter's own list directly, so it is valid only while that list is
        // the one on screen.
        JSONObject jsonObject = mAdapter.mList.get(position);
        Intent intent = new Intent(getActivity(), VideoPlayer.class);
        // Downloaded videos play from the file, the others stream from their source.
        if (mVideoType.equals("playList")) {
            intent.putExtra("VIDEOID", jsonObject.optString("id"));
        } else {
            intent.putExtra("URL", jsonObject.optString("source"));
        }
        startActivity(intent);
    }
}
