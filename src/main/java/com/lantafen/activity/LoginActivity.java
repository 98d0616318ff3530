/*
 * Runs the login screen: it asks for permission to write to external storage, then either goes
 * straight to MainActivity when the session already marks the user as logged in, or wires a button
 * that starts Facebook login. The login result comes back through onActivityResult to the shared
 * CallbackManager. A Graph request for the user's profile then fills AppSession and passes the
 * profile to addDeviceToken. That method fetches a device token and posts it with the profile to
 * the backend; only a response with success "1" sets the logged-in flag and opens MainActivity.
 * One progress dialog covers both the Graph request and the backend call.
 */
package com.lantafen.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lantafen.utils.AppSession;
import com.lantafen.utils.DeviceToken;
import com.lantafen.utils.Internet;
import com.lantafen.utils.TopExceptionHandler;
import com.lantafen.utils.Utils;
import com.lantafen.utils.WebService;
import com.sk.downloader.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Receives the login result that onActivityResult forwards; a fresh instance replaces it each
     * time a login is started.
     */
    private CallbackManager mCallbackManager;
    /**
     * Created in onCreate and shown from the Graph request until the backend call ends; onDestroy
     * cancels it if it is still showing.
     */
    private ProgressDialog mBar;
    /**
     * Session store whose logged-in flag decides whether this screen is skipped.
     */
    private AppSession mSession;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBar.isShowing()) {
            mBar.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized before the layout and before CallbackManager and LoginManager are
        // used below.
        FacebookSdk.sdkInitialize(this);
        // The crash handler is installed only when external storage is mounted, and only once per
        // process, because the instanceof check stops a later onCreate from wrapping it again.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler("/sdcard/test.txt", "http://backend.example/crash.php", this));
            }
        }
        setContentView(R.layout.activity_login);
        mCallbackManager = CallbackManager.Factory.create();
        mSession = AppSession.getInstance(this);
        // Phones are locked to portrait; tablets are left unlocked.
        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mBar = new ProgressDialog(this);
        mBar.setMessage("please wait...");
        // Not cancelable, so the user cannot dismiss it while a request is in flight.
        mBar.setCancelable(false);
        // Request code 11 must match the case in onRequestPermissionsResult, which calls refreshUI
        // once the grant arrives; when the permission is already granted, refreshUI runs right
        // away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        } else {

            refreshUI();
        }

    }


    /**
     * Reached only once the storage permission is granted. A session already flagged by a
     * successful backend registration goes straight to MainActivity and finishes this activity, so
     * Back does not return to login.
     */
    private void refreshUI() {
        if (mSession.getHasLoging()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            TextView tvFacebookLoging = (TextView) findViewById(R.id.tvFacebookLoging);
            tvFacebookLoging.setOnClickListener(this);
        }
    }

    private void getFacebookUserDetails() {

        AccessToken token = AccessToken.getCurrentAccessToken();
        // without a token, log in first and come back here on success
        if (token == null) {
            // The new CallbackManager replaces the old one; onActivityResult always forwards to
            // the current field, so the callback registered below receives this login's result.
            mCallbackManager = CallbackManager.Factory.create();
            String[] permissions = {
                    "user_likes",
                    "user_status",
                    "user_videos",
                    "user_friends",
                    "user_groups",
                    "email"
            };

            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
            // Registering after starting login still works because the result arrives later
            // through onActivityResult. On success the method calls itself; the token now exists,
            // so the second call takes the Graph branch.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResults) {
                            getFacebookUserDetails();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getApplication(), "Error!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(FacebookException exception) {

                            Toast.makeText(getApplication(), "Error!", Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            Bundle parameters = new Bundle();
            // Hidden only by the failure branches below or by the outcomes of addDeviceToken.
            mBar.show();
            // The picture comes back nested as picture.data.url, which is unpacked below.
            parameters.putString("fields", "id,name,email,first_name,last_name,picture,gender");
            GraphRequest request = new GraphRequest(token,
                    "/me",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {

                                JSONObject json = response.getJSONObject();
                                // Example: {"id":"42","name":"Ann","picture":{"data":{"url":"u"}}}
                                // stores url u and passes ("42","Ann","","u") to addDeviceToken,
                                // since optString gives "" for the missing email. Without a
                                // picture the image URL passed is "" and setImageUrl is not
                                // called.
                                if (json != null) {
                                    JSONObject data = null;
                                    if (json.has("picture")) {
                                        JSONObject profile_pic_data = json.getJSONObject("picture");
                                        if (profile_pic_data.has("data")) {
                                            data = profile_pic_data.getJSONObject("data");
                                            mSession.setImageUrl(data.optString("url"));
                                        }
                                    }
                                    mSession.setUserFullName(json.optString("name"));
                                    mSession.setFacebookId(json.optString("id"));
                                    mSession.setEmail(json.optString("email"));
                                    String imageUrl = data != null ? data.optString("url") : "";
                                    addDeviceToken(json.optString("id"), json.optString("name"), json.optString("email"), imageUrl);
                                } else {
                                    // A null JSON object means the Graph call failed, so
                                    // addDeviceToken will not run to hide the dialog.
                                    mBar.hide();
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                mBar.hide();
                                e.printStackTrace();
                            }
                        }
                    });
            // Runs asynchronously; onCompleted fires later with the response.
            request.executeAsync();
        }
    }

    /**
     * Second step of login: it needs a connection, asks DeviceToken for a token and, on Success,
     * posts that token with the Facebook id, name, email and image URL to the backend. The user
     * counts as logged in only when the backend answers with success "1".
     */
    private void addDeviceToken(final String fbID, final String fbName, final String fbEmail, final String fbImageURL) {

        if (Internet.getInstance().internetConnectivity(this)) {
            DeviceToken mGetTokken = new DeviceToken(this);
            mGetTokken.getresponce(new DeviceToken.DeviceTokenInterface<String>() {
                @Override
                public void Success(String responce) {
                    String webUrl = "https://backend.example/adddevicetoken.php";
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The installed build's version code is sent with the platform API level as
                    // osversion.
                    int verCode = pInfo.versionCode;
                    // Each value goes through Uri.encode so spaces, & or = in a name or email
                    // cannot split the form body; for example a name "A & B" is sent as
                    // A%20%26%20B.
                    String paramiters = "device_token=" + Uri.encode(responce) + "&product_identifier=ANDROID&fbID=" + Uri.encode(fbID) + "&fbName=" + Uri.encode(fbName) + "&fbEmail=" + Uri.encode(fbEmail) + "&imageURL=" + Uri.encode(fbImageURL) + "&type=ANDROID&version=" + verCode + "&osversion=" + Build.VERSION.SDK_INT;
                    WebService mService = new WebService(webUrl, paramiters, 1);
                    mService.result(new WebService.WebServiceInterface<String, String>() {
                        @Override
                        public void success(String reslut) {
                            // Hidden before parsing, so the dialog is gone whichever branch
                            // follows.
                            mBar.hide();
                            try {
                                JSONObject josn = new JSONObject(reslut);
                                if (josn != null) {
                                    if (josn.optString("success").equals("1")) {
                                        // refreshUI checks this flag on the next launch to bypass
                                        // login.
                                        mSession.setHasLoging(true);
                                        Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
                                        startActivity(mIntent);
                                        // finish keeps login out of the back stack.
                                        finish();
                                    } else {
                                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON ends here and shows the parser's
                                // message.
                                Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(String Error) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            mBar.hide();
                        }
                    });

                    mService.execute();
                }

                @Override
                public void Fail(String Message) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    mBar.hide();
                }
            });

            // Starts the token lookup; the Success and Fail callbacks above run when it completes.
            mGetTokken.execute();
        } else {
            // Without a connection nothing is sent; the dialog shown before the Graph request is
            // hidden here.
            mBar.hide();
            Toast.makeText(this, R.string.Internet_Error, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {

        // Only the login view is registered with this listener, in refreshUI.
        switch (v.getId()) {
            case R.id.tvFacebookLoging:
                getFacebookUserDetails();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding delivers the login result to the FacebookCallback; without it onSuccess
        // never runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an unrelated request code, or empty arrays from an interrupted request,
        // still leads to refreshUI. Example: permissions [WRITE_EXTERNAL_STORAGE] with results
        // [DENIED] sets it false, shows the dialog and breaks; OK finishes the activity and
        // refreshUI is skipped.
        boolean igranted = true;

        switch (requestCode) {
            case 11: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        igranted = true;
                    } else {
                        igranted = false;
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getResources().getString(R.string.app_name));
                        alert.setMessage(permissions[i] + " Permission Required for run app successfully.\nGo to your device setting, click on apps,\nselect your app and enable required permission for App");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        alert.show();
                        // Stops at the first denial so only one dialog is shown.
                        break;
                    }

                }
            }
        }

        if (igranted) {
            refreshUI();
        }
    }
}
