/*
 * Renders the home screen: a grid of six tiles, each of which opens a video listing in the host
 * MainActivity. The fragment shares the activity's toolbar views, so onResume sets them up for
 * this screen: it shows the left icon and the right "Logout" text, hides the ad container, and
 * sets the title to the session user's full name. onCreate must run before onCreateView and
 * onResume, because both rely on the MainActivity it caches. A tap on a tile passes a "videoType"
 * string and a view index to displayView.
 */
package com.lantafen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lantafen.activity.MainActivity;
import com.lantafen.utils.AppSession;
import com.lantafen.utils.ImageLoader;
import com.sk.downloader.R;

public class FragHome extends Fragment implements View.OnClickListener
{
    /**
     * Cached in onCreate and used for every toolbar change and navigation call in this fragment.
     */
    private MainActivity mActivity;

    @Override
    public void onResume()
    {
        super.onResume();
        mActivity.mTvRight.setVisibility(View.VISIBLE);
        mActivity.mIvLeft.setVisibility(View.VISIBLE);
        mActivity.mRelAdContainer.setVisibility(View.GONE);
        mActivity.mTvRight.setText("Logout");
        mActivity.mTvTitle.setText(AppSession.getInstance(getActivity()).getUserFullName());


    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_home, container, false);


        RelativeLayout relHome = (RelativeLayout) view.findViewById(R.id.relHome);
        RelativeLayout relPages = (RelativeLayout) view.findViewById(R.id.relPages);
        RelativeLayout relGroupVideo = (RelativeLayout) view.findViewById(R.id.relGroupVideo);
        RelativeLayout relFriendVideo = (RelativeLayout) view.findViewById(R.id.relFriendVideo);
        RelativeLayout relTaggedVideo = (RelativeLayout) view.findViewById(R.id.relTaggedVideo);
        RelativeLayout relCrazyVideo = (RelativeLayout) view.findViewById(R.id.relCrazyVideo);

        relHome.setOnClickListener(this);
        relPages.setOnClickListener(this);
        relGroupVideo.setOnClickListener(this);
        relFriendVideo.setOnClickListener(this);
        relTaggedVideo.setOnClickListener(this);
        relCrazyVideo.setOnClickListener(this);
        // The toolbar's left icon also routes its clicks to this fragment's onClick.
        mActivity.mIvLeft.setOnClickListener(this);

        AppSession session = AppSession.getInstance(getActivity());

        // This progress bar is created hidden and never added to the layout; it is passed to the
        // image loader only for the profile picture.
        ProgressBar pb = new ProgressBar(getActivity(), null,
                android.R.attr.progressBarStyleSmall);
        pb.setVisibility(View.GONE);

        ImageLoader loader = new ImageLoader(getActivity(),
                R.mipmap.tranparent);
        // The profile picture is loaded into the toolbar's left icon only when the session holds a
        // non-empty image URL. Otherwise the icon is left as it is.
        if (session.getImageUrl().length() > 0)
        {
            loader.DisplayImage(session.getImageUrl(), mActivity.mIvLeft, 80, pb);
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // A new Bundle is built on every click, so no "videoType" from an earlier tap carries over
        // to the next listing.
        Bundle arg = new Bundle();

        if (v == mActivity.mIvLeft)
        {

        }

        switch (v.getId())
        {
            // The home and tagged tiles call displayView with index 1, and the other four tiles
            // with index 0. Each tile is told apart only by its "videoType" value.
            case R.id.relHome:
                arg.putString("videoType", "uploadVideo");
                mActivity.displayView(1, arg);
                break;
            case R.id.relPages:
                arg.putString("videoType", "pageVideo");
                mActivity.displayView(0, arg);
                break;

            case R.id.relGroupVideo:
                arg.putString("videoType", "groupVideo");
                mActivity.displayView(0, arg);
                break;
            case R.id.relFriendVideo:
                arg.putString("videoType", "friendVideo");
                mActivity.displayView(0, arg);
                break;
            case R.id.relTaggedVideo:
                arg.putString("videoType", "tagVideo");
                mActivity.displayView(1, arg);
                break;
            case R.id.relCrazyVideo:
                arg.putString("videoType", "crazyVideo");
                mActivity.displayView(0, arg);
                break;
        }
    }




}
