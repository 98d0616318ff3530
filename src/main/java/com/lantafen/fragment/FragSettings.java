/*
 * Settings screen with three rows: rate the app in the store, share a recommendation text, and
 * email support. onCreateView hides the host activity's back arrow and right text and sets the
 * title. onClick then routes each row tap by view id.
 */
package com.lantafen.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lantafen.activity.MainActivity;
import com.sk.downloader.R;

public class FragSettings extends Fragment implements View.OnClickListener {

    public FragSettings() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_settings, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.mIvLeft.setVisibility(View.GONE);
        activity.mTvRight.setVisibility(View.GONE);
        activity.mTvTitle.setText("Settings");

        RelativeLayout relRateApp = (RelativeLayout) rootView.findViewById(R.id.relRateApp);
        RelativeLayout relTellAFriend = (RelativeLayout) rootView.findViewById(R.id.relTellAFriend);
        RelativeLayout relSupport = (RelativeLayout) rootView.findViewById(R.id.relSupport);

        relRateApp.setOnClickListener(this);
        relTellAFriend.setOnClickListener(this);
        relSupport.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Unknown ids are ignored.
        switch (v.getId()) {
            case R.id.relRateApp:
                Rate();
                break;
            case R.id.relTellAFriend:
                Tell();
                break;
            case R.id.relSupport:
                Support();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the store page through the market: scheme. If no app handles that scheme, it falls
     * back to the web store page for the same package name.
     */
    private void Rate() {
        final String appPackageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Shares plain text through a chooser. The body builds the store link from the current package
     * name and ends with a fixed version string that is not read from the package.
     */
    private void Tell() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        final String appPackageName = getActivity().getPackageName();
        String shareBody = "Hi, I am using this Facebook Video Downloader App and thought you might like it as well.\n\n https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n\n App Version: 1.0";
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Facebook Video Download app");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Opens a mailto: URI with a preset subject and body. If no app can handle it, a toast is
     * shown instead of letting the exception propagate.
     */
    private void Support() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:support@downloader.example" +
                "?subject=" + "Free Facebook Video Downloader" + "&body=Sent By Android Device");
        intent.setData(data);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getActivity(), "No email app found.", Toast.LENGTH_SHORT).show();
        }
    }

}
