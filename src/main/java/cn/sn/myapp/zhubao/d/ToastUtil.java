/*
 * Shows short or long toasts through the application instance, so callers need no Context; MyApp
 * must already be created.
 */
package cn.sn.myapp.zhubao.d;

import android.widget.Toast;

import cn.sn.myapp.zhubao.app.MyApp;

public class ToastUtil {

    public static void showShortToast(String text) {
        Toast.makeText(MyApp.instance, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(MyApp.instance, text, Toast.LENGTH_LONG).show();
    }
}
