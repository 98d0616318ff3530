/*
 * Shows the downloaded and in-progress videos as a swipeable list and keeps each row's progress
 * current from local broadcasts. onCreateView registers the receiver, which onDestroy unregisters.
 * It also builds the adapter, wires taps and swipes, and loads rows from the database. Broadcast
 * handling and deletion both locate rows by index in the adapter's shared mList, so row positions
 * must match that list. A FLAG of "0" marks a video still downloading. Such rows play from their
 * source URL and cannot be swiped to delete.
 */
package com.lantafen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lantafen.DataBase.DataList;
import com.lantafen.DataBase.DataManager;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.activity.MainActivity;
import com.lantafen.activity.VideoPlayer;
import com.lantafen.adapter.Downloading_adapter;
import com.sk.downloader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragDownloadedVideo extends Fragment
{

    /**
     * List view whose swipe menu is built in swipeDelete; the receiver reads row views from it by
     * position.
     */
    private SwipeMenuListView mListView;


    /**
     * Holds mList, which click, broadcast and delete handlers all index by list position.
     */
    private Downloading_adapter mDownloadAdapter;


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registration made in onCreateView, so the receiver stops getting broadcasts
        // once the fragment is gone.
        stopRegister();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides the toolbar's left icon and right text, which FragHome makes visible again in its
        // own onResume.
        MainActivity activity = ((MainActivity) getActivity());
        activity.mIvLeft.setVisibility(View.GONE);
        activity.mTvRight.setVisibility(View.GONE);
        activity.mTvTitle.setText("Downloaded Videos");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frag_download, container, false);
        // Registers before the list is filled, so a broadcast can arrive while mList is still the
        // empty list given to the adapter here.
        registerReciver();
        mListView = (SwipeMenuListView) rootView.findViewById(R.id.listView1);
        mDownloadAdapter = new Downloading_adapter(new ArrayList<DataList>(), getActivity());
        mListView.setAdapter(mDownloadAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {

                DataList dataList= mDownloadAdapter.mList.get(pos);
                Intent intent=new Intent(getActivity(), VideoPlayer.class);
                // A row still downloading (FLAG "0") has the player stream from its source URL
                // under "URL"; any other row is opened by its VIDEOID instead.
                if(dataList.getFLAG().equals("0"))
                {
                    intent.putExtra("URL", dataList.getVIDEOSCR());
                }
                else
                {
                    intent.putExtra("VIDEOID", dataList.getVIDEOID());
                }
                startActivity(intent);


            }
        });
        swipeDelete();
        getDownloadData();
        return rootView;
    }


    private void getDownloadData() {
        // The database rows are reversed before display, so the list shows them in the opposite
        // order from what downloads() returns.
        Database_helper db = Database_helper.getInstance(getActivity());
        List<DataList> mList = db.downloads();
        Collections.reverse(mList);
        mDownloadAdapter.updateList(mList);
    }

    BroadcastReceiver reciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the row for the broadcast video. If nothing matches, i ends equal to the list
            // size, and no row is touched.
            String videoID = intent.getStringExtra("viewid");
            int i = 0;
            for (DataList dvideos : mDownloadAdapter.mList) {
                if (dvideos.getVIDEOID().equals(videoID)) {
                    break;
                }
                i++;
            }
            // If Downloading list has downloading video then its update progress
            // other wise update flag of downloded video
            if (i < mDownloadAdapter.mList.size() && getViewByPosition(i, mListView) != null) {
                View childview = getViewByPosition(i, mListView);
                LinearLayout linerProgressUpdate = (LinearLayout) childview.findViewById(R.id.linerProgressUpdate);
                // The value "101" is treated as the completion signal rather than a percentage:
                // the progress area is hidden and the row's FLAG becomes "1", which unlocks
                // swipe-delete for it.
                if (intent.getStringExtra("value").equals("101")) {
                    if (linerProgressUpdate != null) {
                        linerProgressUpdate.setVisibility(View.GONE);
                    }
                    DataList mListData = mDownloadAdapter.mList.get(i);
                    mListData.setFLAG("1");
                    mDownloadAdapter.mList.remove(i);
                    mDownloadAdapter.mList.add(i, mListData);
                } else {
                    linerProgressUpdate.setVisibility(View.VISIBLE);
                    ProgressBar progressBar = (ProgressBar) childview
                            .findViewById(R.id.progressbar);

                    TextView txtView = (TextView) childview
                            .findViewById(R.id.persentage);
                    // Any other value must be a whole-number string, for example "42", which shows
                    // "Downloading...42%" and sets the bar to 42.
                    int percent = Integer.parseInt(intent.getStringExtra("value"));
                    if ((txtView != null)) {
                        txtView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        txtView.setText("Downloading..." + percent + "%");
                        progressBar.setProgress(percent);
                    }

                }
            } else {
                // Without a usable row view, only the completion case is handled, by marking the
                // matching item's FLAG as "1" directly in the list.
                if (intent.getStringExtra("value").equals("101")) {
                    for (DataList item : mDownloadAdapter.mList) {
                        if (item.getVIDEOID().equals(videoID)) {
                            item.setFLAG("1");
                            break;
                        }
                    }

                }
            }

        }
    };

    private void registerReciver() {
        // Only local broadcasts with the action "progressbarupdate" reach the receiver. They carry
        // the video id under "viewid" and the progress under "value".
        IntentFilter filtfer = new IntentFilter("progressbarupdate");
        LocalBroadcastManager.getInstance(
                getActivity()).registerReceiver(reciever, filtfer);
    }

    private void stopRegister() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(reciever);
    }

    /**
     * Returns the live child for visible rows and otherwise a newly built adapter view that is not
     * attached to the list. For example, with the first visible position 5 and 4 children, the
     * last is 8: position 7 maps to child index 2, while position 10 asks the adapter for a new
     * view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    private void swipeDelete() {
        mListView
                .setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
                    @Override
                    public void onMenuOpen(int position) {
                        // Opening a menu on a finished row goes straight to the delete
                        // confirmation. A row still downloading has its menu closed again, with a
                        // toast.
                        if (position >= 0) {
                            final DataList download = mDownloadAdapter.mList.get(position);
                            if(!download.getFLAG().equals("0"))
                            {
                                dailogDelete(position);
                            }
                            else
                            {
                                mListView.smoothCloseMenu();
                                Toast.makeText(getActivity(), "Video can't delete during downloading.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onMenuClose(int position) {

                    }

                });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only view type 0 gets a menu, made of a single 50 dp item with no title or icon
                // set here.
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                }
            }


            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getActivity());
                item1.setWidth(dp2px(50));
                menu.addMenuItem(item1);
            }
        };
        mListView.setMenuCreator(creator);
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to device pixels. On a screen with density 2.0,
        // dp2px(50) returns 100.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void dailogDelete(final int pos) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.Confirm));

        alert.setMessage("Are you sure you want to delete this video.");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Removes the row from the adapter list by its position, deletes the database
                // entry by video id, and then refreshes the list.
                mListView.smoothCloseMenu();
                final DataList download = mDownloadAdapter.mList.get(pos);
                Database_helper dbObj = Database_helper
                        .getInstance(getActivity());

                mDownloadAdapter.mList.remove(pos);
                dbObj.deleteEntry(download.getVIDEOID());
                mDownloadAdapter.notifyDataSetChanged();
                // For a row whose FLAG is "0", the pending count shown in the activity's mTvCount
                // is also updated through DataManager, keyed by the video's source URL.
                if (download.getFLAG().equals("0")) {
                    MainActivity activity = (MainActivity) getActivity();
                    DataManager dataMaanager = DataManager.getInstance(getActivity(), activity.mTvCount);
                    dataMaanager.updateCountInCaseOfPending(download.getVIDEOSCR());
                }
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the swipe menu, so the row stays in the list and in the
                // database.
                mListView.smoothCloseMenu();

            }
        });
        alert.show();
    }

}
