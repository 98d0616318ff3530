/*
 * Shows one of several video-source lists, chosen by the "videoType" argument. The sources are
 * pages the user likes or their friends from the Facebook Graph API, a "crazy" list from a remote
 * web service, or the playlist stored in the local database. onCreateView reads the argument, sets
 * up the host MainActivity's title bar and starts the matching loader; each loader passes a list
 * of JSONObjects and a mode string to the shared adapter. Tapping a row hands that row's JSON and
 * the video type to MainActivity.displayView(1, ...). Only in playlist mode does swiping a row
 * offer to delete it from both the adapter and the database.
 */
package com.lantafen.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lantafen.DataBase.DataList;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.DataBase.DownloadManager;
import com.lantafen.activity.MainActivity;
import com.lantafen.adapter.FragNonSourceVideoAdapter;
import com.lantafen.utils.Internet;
import com.lantafen.utils.WebService;
import com.sk.downloader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragNonSourceVideos extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Progress dialog shown while a network load runs; the request callbacks hide it and onDestroy
     * cancels it if it is still showing.
     */
    private ProgressDialog mBar;
    private SwipeMenuListView mListView;
    private FragNonSourceVideoAdapter mAdapter;
    /**
     * Set from the "videoType" argument in onCreateView and read again by onItemClick to build the
     * next screen's arguments.
     */
    private String mVideoType;
    /**
     * Host activity; this fragment drives its title-bar views (mTvTitle, mIvLeft, mTvRight) and,
     * in crazy mode, writes its ad fields.
     */
    private MainActivity mActivity;

    public FragNonSourceVideos() {

    }

    /**
     * Cancels a still-visible progress dialog so it is not left on screen after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBar.isShowing())
            mBar.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_videos, container, false);
        // Created before any loader runs, because getPagesVideo and getCrazyVideo show it straight
        // away.
        mBar = new ProgressDialog(getActivity());
        mBar.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it during a request; only the callbacks or
        // onDestroy close it.
        mBar.setCancelable(false);
        mActivity = (MainActivity) getActivity();

        mListView = (SwipeMenuListView) view.findViewById(R.id.listView1);
        // Starts empty; each loader later replaces the contents through updateList.
        mAdapter = new FragNonSourceVideoAdapter(getActivity(), new ArrayList<JSONObject>());
        mListView.setAdapter(mAdapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideoType = bundle.getString("videoType");
        }

        // "pageVideo" and "friendVideo" share the Graph loader, while "groupVideo" and
        // "crazyVideo" both use the web-service loader under the "Crazy Videos" title. "playList"
        // hides the back arrow and loads synchronously from the database. Any other type leaves
        // the list empty.
        if (mVideoType.equals("pageVideo")) {
            mActivity.mTvTitle.setText("Page Videos");
            mActivity.mIvLeft.setVisibility(View.VISIBLE);
            mActivity.mIvLeft.setImageResource(R.mipmap.ic_action_previous_item);
            mActivity.mTvRight.setVisibility(View.GONE);
            getPagesVideo(mVideoType);
        } else if (mVideoType.equals("friendVideo")) {
            mActivity.mTvTitle.setText("Friends Videos");
            mActivity.mIvLeft.setVisibility(View.VISIBLE);
            mActivity.mIvLeft.setImageResource(R.mipmap.ic_action_previous_item);
            mActivity.mTvRight.setVisibility(View.GONE);
            getPagesVideo(mVideoType);
        } else if (mVideoType.equals("groupVideo")) {
            mActivity.mTvTitle.setText("Crazy Videos");
            mActivity.mIvLeft.setVisibility(View.VISIBLE);
            mActivity.mIvLeft.setImageResource(R.mipmap.ic_action_previous_item);
            mActivity.mTvRight.setVisibility(View.GONE);
            getCrazyVideo();
        } else if (mVideoType.equals("crazyVideo")) {
            mActivity.mTvTitle.setText("Crazy Videos");
            mActivity.mIvLeft.setVisibility(View.VISIBLE);
            mActivity.mIvLeft.setImageResource(R.mipmap.ic_action_previous_item);
            mActivity.mTvRight.setVisibility(View.GONE);
            getCrazyVideo();
        } else if (mVideoType.equals("playList")) {
            mActivity.mTvTitle.setText("Playlist");
            mActivity.mIvLeft.setVisibility(View.GONE);
            mActivity.mTvRight.setVisibility(View.GONE);
            playlist();
        }

        // Listeners are attached after the branches, so a row tap or back-arrow tap always reaches
        // this fragment whichever source was loaded.
        mListView.setOnItemClickListener(this);
        mActivity.mIvLeft.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests the user's liked pages for "pageVideo" and friends otherwise, each with id, name,
     * picture and up to 1000 video ids. Without connectivity it only shows a toast. Results arrive
     * asynchronously, after onCreateView has returned.
     */
    private void getPagesVideo(String videoType) {
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            mBar.show();
            String videoParameter;
            if (videoType.equals("pageVideo"))
                videoParameter = "/me/likes";
            else
                videoParameter = "/me/friends";
            Bundle params = new Bundle();
            params.putString("fields", "id,name,picture,videos.limit(1000){id}");
            AccessToken token = AccessToken.getCurrentAccessToken();
            new GraphRequest(token, videoParameter, params, HttpMethod.GET,
                    new GraphRequest.Callback() {

                        public void onCompleted(GraphResponse response) {
                            // The bar is hidden before parsing so it closes even when parsing
                            // fails. A response without "data" throws, leaves the list unchanged
                            // and shows the error toast.
                            mBar.hide();
                            JSONObject profileData = response.getJSONObject();
                            List<JSONObject> jsonList = new ArrayList<JSONObject>();
                            try {
                                JSONArray dataArray = profileData.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.getJSONObject(i);
                                    jsonList.add(json);
                                }
                                // Page and friend results both go to the adapter under the
                                // "pageVideo" mode.
                                mAdapter.updateList(jsonList, "pageVideo");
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
     * Sends this app's versionCode to the web service. On a response whose "success" is "1", it
     * stores the banner ids and refresh time in the activity and shows the "crazylist" array. A
     * network error shows the generic error toast.
     */
    private void getCrazyVideo() {
        if (Internet.getInstance().internetConnectivity(getActivity())) {
            mBar.show();
            String url = "https://downloader-service.example/iws/Personal/iws/FB/isvalid_android.php";
            PackageInfo pInfo = null;
            try {
                // Looks up this app's own package info, whose versionCode the service receives,
                // e.g. "version=7".
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int verCode = pInfo.versionCode;

            WebService serviceAsync = new WebService(url, "version=" + String.valueOf(verCode), 1);
            serviceAsync.result(new WebService.WebServiceInterface<String, String>() {
                @Override
                public void success(String reslut) {
                    mBar.hide();
                    try {
                        JSONObject jsonContent = new JSONObject(reslut);
                        // Any other "success" value, including a missing one, shows the error
                        // toast and keeps the current list.
                        if (jsonContent != null && jsonContent.optString("success").equals("1")) {
                            List<JSONObject> jsonList = new ArrayList<JSONObject>();
                            try {

                                mActivity.bannerID = jsonContent.optString("bannerID");
                                mActivity.fullBannerId = jsonContent.optString("fullBannerID");
                                // "refreshtime" must be an integer string. If parsing fails, the
                                // inner catch only logs: the banner ids are already set, but the
                                // list is not updated and no toast appears.
                                mActivity.mRefreshTime = Integer.parseInt(jsonContent.optString("refreshtime"));

                                // Each element of "crazylist" becomes one row in the adapter's
                                // "crazy" mode.
                                JSONArray dataArray = jsonContent.getJSONArray("crazylist");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.getJSONObject(i);
                                    jsonList.add(json);
                                }
                                mAdapter.updateList(jsonList, "crazy");
                            } catch (Exception ex) {
                                System.out.println(ex);
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Reached when the response body is not valid JSON; the parser's message
                        // is shown as the toast.
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String Error) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    // Hides the dialog on failure too, so it never stays up after an error
                    // response.
                    mBar.hide();
                }
            });
            serviceAsync.execute();
        } else {
            Toast.makeText(getActivity(), R.string.Internet_Error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Installs the swipe-delete menu first, so only this mode supports swiping. It then maps each
     * database playlist entry to a row with keys "pic_large", "name" and "id".
     */
    private void playlist() {
        swipeDelete();

        Database_helper db = Database_helper.getInstance(getActivity());
        List<DataList> mList = db.Playlist();
        List<JSONObject> JsonList = new ArrayList<JSONObject>();
        if (mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                DataList uploader = mList.get(i);
                try {
                    jsonObject.put("pic_large", uploader.getUSERIMAGE());
                    jsonObject.put("name", uploader.getUSERNAME());
                    jsonObject.put("id", uploader.getUSERID());
                    JsonList.add(jsonObject);
                } catch (JSONException e) {
                    // An entry whose fields cannot be put into the JSON object is skipped and the
                    // rest are still added.
                    e.printStackTrace();
                }
            }
        }

        // An empty playlist yields an empty list, which still replaces whatever the adapter held.
        mAdapter.updateList(JsonList, "playList");

    }

    @Override
    public void onClick(View v) {
        if (v == mActivity.mIvLeft) {
            // Returns to the previous fragment on the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is serialized to a string because a Bundle cannot hold a JSONObject. All three
        // branches put the same two extras; an unrecognised type opens nothing.
        JSONObject jsonObject = mAdapter.mList.get(position);
        Bundle bundle = new Bundle();
        if (mVideoType.equals("pageVideo") || mVideoType.equals("friendVideo")) {
            bundle.putString("videoType", mVideoType);
            bundle.putString("videoJsonObject", jsonObject.toString());
            mActivity.displayView(1, bundle);
        } else if (mVideoType.equals("crazyVideo") || mVideoType.equals("groupVideo")) {
            bundle.putString("videoType", mVideoType);
            bundle.putString("videoJsonObject", jsonObject.toString());
            mActivity.displayView(1, bundle);
        } else if (mVideoType.equals("playList")) {
            bundle.putString("videoType", mVideoType);
            bundle.putString("videoJsonObject", jsonObject.toString());
            mActivity.displayView(1, bundle);
        }
    }

    /**
     * Opening a row's swipe menu immediately asks to delete the row. If the row's id equals
     * DownloadManager.DOWNLOADING_USERID, the menu closes instead and a toast explains why. The
     * menu is a single 50dp item with no title or icon, built only for view type 0.
     */
    private void swipeDelete() {
        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                // Negative positions are ignored.
                if (position >= 0) {
                    if (!mAdapter.mList.get(position).optString("id").equals(DownloadManager.DOWNLOADING_USERID)) {
                        dailogDelete(position);
                    } else {
                        mListView.smoothCloseMenu();
                        Toast.makeText(getActivity(), "Playlist can't delete during " +
                                "downloading video of this Playlist.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMenuClose(int position) {

            }
        });

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                }
            }

            private void createMenu1(SwipeMenu menu) {
                // The item only reserves width; the real action is the confirmation dialog opened
                // from onMenuOpen.
                SwipeMenuItem item1 = new SwipeMenuItem(getActivity());
                item1.setWidth(dp2px(50));
                menu.addMenuItem(item1);
            }

        };
        // set creator
        mListView.setMenuCreator(creator);
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating the result;
     * e.g. 50dp at density 2.0 gives 100px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * On Ok it removes the row from the adapter list and its database entry by the row's "id",
     * then refreshes the view. Cancel only closes the swipe menu.
     */
    private void dailogDelete(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.Confirm));
        alert.setMessage("Are you sure you want to delete this Playlist.");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mListView.smoothCloseMenu();
                // The row is read before removal, because removing it shifts the next row into
                // this position.
                JSONObject jsonObject = mAdapter.mList.get(position);
                Database_helper db = Database_helper.getInstance(getActivity());
                mAdapter.mList.remove(position);
                db.deletePlaylistEntry(jsonObject.optString("id"));
                mAdapter.notifyDataSetChanged();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListView.smoothCloseMenu();
            }
        });
        alert.show();
    }

}
