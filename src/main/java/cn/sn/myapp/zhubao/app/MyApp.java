/*
 * Keeps the running Application in a static field, set in onCreate, so helpers without a Context
 * can reach it, and answers whether a connected network exists.
 */
package cn.sn.myapp.zhubao.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyApp extends Application {

    public static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 当前是否有可用的网络连接
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }
}
