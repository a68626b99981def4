/*
 * Stand-in for the Umeng social SDK (no registry serves it). Sign-in is the platform app's work: this asks the
 * PackageManager whether that app is there, starts it for a result, and hands its answer to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    static final int REQUEST_AUTHORIZE = 0x5A17;

    private static UMShareAPI instance;
    private SHARE_MEDIA authPlatform;
    private UMAuthListener authListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (!isInstall(activity, platform)) {
            listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException(platform.getAppPackage() + " is not installed"));
            return;
        }
        authPlatform = platform;
        authListener = listener;
        // Opens the app's main screen instead of Umeng's sign-in, so any answer comes from that
        // app.
        activity.startActivityForResult(new Intent(Intent.ACTION_MAIN).setPackage(platform.getAppPackage()), REQUEST_AUTHORIZE);
    }

    /**
     * The platform app's answer: RESULT_OK's extras are the sign-in data, anything else a cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || authListener == null) {
            return;
        }
        UMAuthListener listener = authListener;
        authListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            Map<String, String> map = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                map.put(key, String.valueOf(extras.get(key)));
            }
            listener.onComplete(authPlatform, ACTION_AUTHORIZE, map);
        } else {
            listener.onCancel(authPlatform, ACTION_AUTHORIZE);
        }
    }
}
