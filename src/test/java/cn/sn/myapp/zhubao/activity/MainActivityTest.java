package cn.sn.myapp.zhubao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import cn.sn.myapp.zhubao.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String INDEX = "http://shop.example/appModule/pages/Index/index.html";

    private MainActivity activity;
    private WebView webView;
    private MainActivity.JsBridge bridge;

    @Before
    public void pointHttpsAtAClosedLocalPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) activity.findViewById(R.id.main_web_view);
        bridge = (MainActivity.JsBridge) shadowOf(webView).getJavascriptInterface("jsToAndroid");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static AlertDialog networkDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void launchLoadsTheShopAndRegistersTheBridge() {
        start();
        assertEquals(INDEX, lastUrl());
        assertNotNull(bridge);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, INDEX);
        assertFalse(loading.isShowing());
        assertNull(networkDialog());
    }

    @Test
    public void offlineStartShowsTheNetworkDialogWhoseExitFinishes() {
        setOnline(false);
        start();
        networkDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksDialOpenOrWarnOffline() {
        start();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/a.html");
        assertEquals("http://shop.example/a.html", lastUrl());
        setOnline(false);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/b.html");
        assertEquals("http://shop.example/a.html", lastUrl());
        assertNotNull(networkDialog());
    }

    @Test
    public void qqSignInFailsWithoutTheAppAndHandsItsAnswerOn() throws Exception {
        start();
        bridge.qqLogin();
        assertEquals("QQ授权失败", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        bridge.qqLogin();
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", auth.getPackage());
        shadowOf(activity).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertEquals("您取消了QQ授权", ShadowToast.getTextOfLatestToast());

        bridge.qqLogin();
        auth = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token").putExtra("openid", "open-1"));
        waitFor(() -> "当前网络无连接或连接不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weiboSignInParsesTheUid() throws Exception {
        install("com.sina.weibo");
        start();
        bridge.weiboLogin();
        Intent auth = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token").putExtra("uid", "1234567"));
        assertEquals("SINA授权成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "当前网络无连接或连接不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareShowsSixItemsCopiesTheLinkAndSendsToWeChat() {
        start();
        String info = "{\"title\":\"戒指\",\"content\":\"好看\",\"url\":\"http://shop.example/ring.html\",\"logo\":\"http://shop.example/logo.png\"}";
        bridge.goShare(info);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView items = (GridView) popup.getContentView().findViewById(R.id.show_share_gv);
        assertEquals(6, items.getAdapter().getCount());
        items.performItemClick(null, 5, 5);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://shop.example/ring.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        bridge.goShare(info);
        items = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.show_share_gv);
        items.performItemClick(null, 0, 0);
        assertEquals("WEIXIN分享失败啦", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        bridge.goShare(info);
        items = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.show_share_gv);
        items.performItemClick(null, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example/ring.html"));
    }

    @Test
    public void badShareJsonShowsNoPopup() {
        start();
        bridge.goShare("not json");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
