/*
 * Checks connectivity through the application instance on every broadcast it receives, whatever
 * the action, and shows a long toast when no connected network exists.
 */
package cn.sn.myapp.zhubao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sn.myapp.zhubao.app.MyApp;
import cn.sn.myapp.zhubao.d.ToastUtil;

/**
 * 网络状态监听:网络断开时提示用户
 */
public class MonitorNetworkStatus extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MyApp.instance.isNetworkAvailable()) {
            ToastUtil.showLongToast("当前网络无连接或连接不可用");
        }
    }
}
