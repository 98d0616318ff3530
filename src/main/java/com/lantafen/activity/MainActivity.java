/*
 * Hosts the main screen: a toolbar, four bottom tabs that swap fragments in one content frame, and
 * an ad strip. onCreate shows the home fragment, resumes pending downloads stored in the database
 * and asks the backend for ad settings. A success response adds a banner ad and sets mRefreshTime,
 * after which the Runnable run shows an interstitial every mRefreshTime milliseconds while the
 * activity is resumed. Tab clicks clear the fragment back stack, and displayView and changeColor
 * then choose the fragment and the tab highlight. Logging out ends the Facebook login, clears the
 * session and restarts LoginActivity in a new task.
 */
package com.lantafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.lantafen.DataBase.DataList;
import com.lantafen.DataBase.DataManager;
import com.lantafen.DataBase.Database_helper;
import com.lantafen.fragment.FragDownloadedVideo;
import com.lantafen.fragment.FragHome;
import com.lantafen.fragment.FragNonSourceVideos;
import com.lantafen.fragment.FragSettings;
import com.lantafen.fragment.FragSourceVideos;
import com.lantafen.utils.AppSession;
import com.lantafen.utils.Internet;
import com.lantafen.utils.TopExceptionHandler;
import com.lantafen.utils.WebService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sk.downloader.R;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Main-thread handler that schedules the repeating interstitial.
     */
    private Handler mHandler;
    private RelativeLayout mTab1, mTab2, mTab3, mTab4;
    public TextView mTvTitle, mTvRight, mTvCount;
    public Toolbar mtoolbar;
    public ImageView mIvLeft;
    /**
     * Both ad unit ids are filled from the ad-settings response.
     */
    public String bannerID, fullBannerId = "";
    public LinearLayout mRelAdContainer;
    private AppSession mSession;

    /**
     * Interstitial interval in milliseconds from the server; it stays 0 until that response
     * arrives, and while it is 0 no interstitial is scheduled.
     */
    public int mRefreshTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps at most one pending run, so repeated resumes do not stack timers.
        // If the settings have not arrived yet, mRefreshTime is 0 and nothing is posted;
        // getAdSettings posts the first run when they arrive.
        mHandler.removeCallbacks(run);
        if (mRefreshTime > 0)
            mHandler.postDelayed(run, mRefreshTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the interstitial cycle while the activity is not in the foreground.
        mHandler.removeCallbacks(run);
    }

    @Override
    public void onBackPressed() {
        // The support FragmentActivity pops the back stack immediately, so the lookup below sees
        // the fragment now on screen; returning to home resets the tab colors and hides the ad
        // strip.
        super.onBackPressed();
        Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (myFragment instanceof FragHome) {
            changeColor(0);
            mRelAdContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed only if no TopExceptionHandler is already the default, so recreation does not
        // wrap it twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler("/sdcard/test.txt", "http://backend.example/crash.php", this));
        }
        setContentView(R.layout.activity_main);
        mSession = AppSession.getInstance(this);
        mRelAdContainer = (LinearLayout) this.findViewById(R.id.adMobView);
        mHandler = new Handler();
        mTab1 = (RelativeLayout) findViewById(R.id.relHome);
        mTab2 = (RelativeLayout) findViewById(R.id.relDownload);
        mTab3 = (RelativeLayout) findViewById(R.id.relPlaylist);
        mTab4 = (RelativeLayout) findViewById(R.id.relSettings);
        mTvCount = (TextView) findViewById(R.id.downloadcount);
        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        mIvLeft = (ImageView) mtoolbar.findViewById(R.id.ivLeft);
        mTvTitle = (TextView) mtoolbar.findViewById(R.id.toolbar_title);
        mTvRight = (TextView) mtoolbar.findViewById(R.id.tvRight);
        mIvLeft.setVisibility(View.VISIBLE);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);
        mTab4.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        // On recreation the fragment manager restores the fragment that was shown, so home is
        // added, and pending downloads resumed, only on a fresh start.
        if (savedInstanceState == null) {
            changeColor(0);
            Fragment fragment = new FragHome();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            mRelAdContainer.setVisibility(View.GONE);
            // onCreate already runs on the UI thread, so runOnUiThread runs this at once rather
            // than later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDownloadPending();
                }
            });
        }
        // Runs on every create, including recreation, so the ad-settings request and the banner
        // are repeated after a configuration change.
        getAdSettings();
    }


    /**
     * Reads all saved downloads, reverses the helper's order, and for each entry with FLAG "0"
     * shows the count view and hands its video id, source and auto id to the DataManager
     * singleton, which also receives mTvCount. Entries with any other FLAG are left alone.
     */
    private void updateDownloadPending() {
        Database_helper helper = Database_helper.getInstance(this);
        List<DataList> mList = helper.downloads();
        Collections.reverse(mList);
        for (int i = 0; i < mList.size(); i++) {
            DataList getdata = mList.get(i);
            String videoid = getdata.getVIDEOID();
            String videosrc = getdata.getVIDEOSCR();
            String FLAG = getdata.getFLAG();
            String AUTOID = getdata.getAUTOID();
            if (FLAG.equals("0")) {
                mTvCount.setVisibility(View.VISIBLE);
                DataManager dataMaanager = DataManager.getInstance(this, mTvCount);
                dataMaanager.updateForPending(videoid, videosrc, AUTOID);
            }
        }
    }

    /**
     * Shows an interstitial and posts itself again, so once started it repeats every mRefreshTime
     * ms until onPause or onResume removes it.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            showFullBannerAdd();
            mHandler.postDelayed(run, mRefreshTime);
        }
    };

    @Override
    public void onClick(View v) {
        // popBackStack only queues a pop, so the entry count stays fixed while removeAllStack
        // loops and one pop is queued per entry. Any transaction that displayView adds below runs
        // after those pops, which leaves home under at most one entry.
        removeAllStack();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Home needs no new fragment, because popping the stack brings back the FragHome added
            // in onCreate.
            case R.id.relHome:
                changeColor(0);
                mRelAdContainer.setVisibility(View.GONE);
                break;
            case R.id.relDownload:
                displayView(2, null);
                changeColor(1);
                break;
            case R.id.relPlaylist:
                // Playlist reuses FragNonSourceVideos, with videoType set to playList in its
                // arguments.
                bundle.putString("videoType", "playList");
                displayView(0, bundle);
                changeColor(2);
                break;
            case R.id.relSettings:
                displayView(5, null);
                changeColor(3);
                break;
            case R.id.tvRight:
                showLogOutAlert();
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four icons to gray, then tints only the selected one white; select uses the same
     * 0 to 3 tab order as changeColor.
     */
    private void changeImageColor(int select) {
        ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
        ImageView ivDownload = (ImageView) findViewById(R.id.ivDownload);
        ImageView ivPlaylist = (ImageView) findViewById(R.id.ivPlaylist);
        ImageView ivSettings = (ImageView) findViewById(R.id.ivSettings);

        highlight(ivHome, R.mipmap.tabone, false);
        highlight(ivDownload, R.mipmap.tabtwo, false);
        highlight(ivPlaylist, R.mipmap.tabthree, false);
        highlight(ivSettings, R.mipmap.tabfour, false);

        if (select == 0)
            highlight(ivHome, R.mipmap.tabone, true);
        else if (select == 1)
            highlight(ivDownload, R.mipmap.tabtwo, true);
        else if (select == 2)
            highlight(ivPlaylist, R.mipmap.tabthree, true);
        else if (select == 3)
            highlight(ivSettings, R.mipmap.tabfour, true);
    }


    /**
     * Loads the icon and tints it with SRC_ATOP, which colors only the icon's opaque pixels: white
     * when selected, gray otherwise.
     */
    void highlight(ImageView iv, int d, boolean sel) {
        Drawable icon;
        if (sel) {
            icon = ContextCompat.getDrawable(MainActivity.this, d);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            iv.setImageDrawable(icon);
        } else {
            icon = ContextCompat.getDrawable(MainActivity.this, d);
            icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            iv.setImageDrawable(icon);
        }
    }

    /**
     * select 0 to 3 maps to home, download, playlist and settings; any other value leaves every
     * tab gray. Text and icons are updated together through changeImageColor.
     */
    public void changeColor(int select) {
        TextView tvHome = (TextView) findViewById(R.id.tvHome);
        TextView tvDownload = (TextView) findViewById(R.id.tvDownload);
        TextView tvPlaylist = (TextView) findViewById(R.id.tvPlaylist);
        TextView tvSettings = (TextView) findViewById(R.id.tvSettings);
        tvHome.setTextColor(Color.GRAY);
        tvDownload.setTextColor(Color.GRAY);
        tvPlaylist.setTextColor(Color.GRAY);
        tvSettings.setTextColor(Color.GRAY);
        if (select == 0)
            tvHome.setTextColor(Color.WHITE);
        else if (select == 1)
            tvDownload.setTextColor(Color.WHITE);
        else if (select == 2)
            tvPlaylist.setTextColor(Color.WHITE);
        else if (select == 3)
            tvSettings.setTextColor(Color.WHITE);

        changeImageColor(select);
    }

    /**
     * Positions 0, 1 and 2 show a video fragment and make the ad strip visible; 5 shows settings
     * without changing ad visibility; any other value does nothing. Each transaction goes on the
     * back stack, so Back returns to the fragment beneath.
     */
    public void displayView(int position, Bundle bundle) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FragNonSourceVideos();
                fragment.setArguments(bundle);
                mRelAdContainer.setVisibility(View.VISIBLE);
                break;
            case 1:
                fragment = new FragSourceVideos();
                fragment.setArguments(bundle);
                mRelAdContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
                fragment = new FragDownloadedVideo();
                fragment.setArguments(bundle);
                mRelAdContainer.setVisibility(View.VISIBLE);
                break;
            case 5:
                fragment = new FragSettings();
                break;

            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, fragment).commit();
        }
    }

    public void removeAllStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }


    /**
     * Asks for confirmation first; Log Out ends the Facebook login, clears AppSession and opens
     * LoginActivity, while Cancel only closes the dialog.
     */
    public void showLogOutAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.Confirm));
        alert.setMessage(getResources().getString(R.string.Are_you_sure_logout));
        alert.setPositiveButton(getResources().getString(R.string.Log_Out), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().logOut();
                mSession.clear();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from login
                // cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.Cancel), null);
        alert.show();
    }


    /**
     * Sends the installed version code to the backend. A success "1" response supplies both ad
     * unit ids and the refresh interval, shows the banner and starts the interstitial cycle when
     * the interval is above 0; other responses and errors leave the ads off.
     */
    private void getAdSettings() {
        if (Internet.getInstance().internetConnectivity(this)) {
            String webUrl = "http://backend.example/isvalid_android.php";
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int verCode = pInfo.versionCode;
            String paramiters = "version=" + verCode;
            WebService mService = new WebService(webUrl, paramiters, 1);
            mService.result(new WebService.WebServiceInterface<String, String>() {
                @Override
                public void success(String reslut) {
                    try {
                        JSONObject json = new JSONObject(reslut);
                        if (json != null) {
                            if (json.optString("success").equals("1")) {
                                bannerID = json.optString("bannerID");
                                fullBannerId = json.optString("fullBannerID");
                                // Example: refreshtime "60000" gives one interstitial per minute;
                                // "0" shows only the banner.
                                mRefreshTime = Integer.parseInt(json.optString("refreshtime"));
                                showBannerAdd();
                                if (mRefreshTime > 0)
                                    mHandler.postDelayed(run, mRefreshTime);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void error(String Error) {
                }


            });

            mService.execute();
        } else {
            Toast.makeText(this, R.string.Internet_Error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call adds a new AdView to the container; the tab handlers set the container's
     * visibility.
     */
    private void showBannerAdd() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(bannerID);
        mRelAdContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a new interstitial for each cycle and shows it from onAdLoaded once loading finishes;
     * load failures are ignored, and the next cycle simply tries again.
     */
    private void showFullBannerAdd() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(fullBannerId);
        AdRequest mAdRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(mAdRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

}
