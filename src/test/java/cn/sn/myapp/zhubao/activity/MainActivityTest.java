/*
 * Drives MainActivity under Robolectric through its JavaScript bridge, WebView client, dialogs and
 * activity results, checking what reaches the page as javascript: URLs, toasts and started
 * intents. Each test calls start() to build the activity and fetch the bridge; the @Before step
 * points HTTPS at a closed port so outbound calls fail, while tests that need a server route HTTP
 * to a local ShopServer through startShop(). Offline cases null out the active network, install
 * makes QQ, Weibo or WeChat appear present, and waitFor lets background work land by idling the
 * main looper.
 */
package cn.sn.myapp.zhubao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.sn.myapp.zhubao.R;
import cn.sn.myapp.zhubao.wxapi.WXPayEntryActivity;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The shop's start page; the activity loads it on launch and several tests compare the last
     * loaded URL against it.
     */
    private static final String INDEX = "http://shop.example/appModule/pages/Index/index.html";

    private MainActivity activity;
    private WebView webView;
    /**
     * The object the activity registered as the page's "jsToAndroid" interface; tests call its
     * methods as the page's scripts would.
     */
    private MainActivity.JsBridge bridge;

    /**
     * Binding port 0 takes a free ephemeral port, and closing the socket at the end of the try
     * leaves nothing listening there, so HTTPS traffic sent to this proxy is refused at once and
     * network calls fail fast.
     */
    @Before
    public void pointHttpsAtAClosedLocalPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    private void start() {
        // setupActivity runs create, start and resume, so the page load and any launch-time
        // network check have happened when this returns.
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) activity.findViewById(R.id.main_web_view);
        bridge = (MainActivity.JsBridge) shadowOf(webView).getJavascriptInterface("jsToAndroid");
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes MyApp.isNetworkAvailable return false for the rest of the
        // test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, so lookups for an installed QQ,
        // Weibo or WeChat app find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give the ten seconds; each round idles the main looper so results
        // posted back from background threads get delivered.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition still false after ten seconds fails the
        // test.
        assertTrue(condition.call());
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The quoted argument of the page's function that the app called last. */
    private String lastCallbackArgument(String function) throws Exception {
        String prefix = "javascript:" + function + "(";
        assertTrue(lastUrl().startsWith(prefix));
        // For javascript:scanCodeCallback("ring-42") the prefix is stripped and the trailing ")"
        // dropped, leaving "ring-42" in quotes, which JSONTokener reads as the string ring-42; a
        // non-string argument would fail the cast.
        return (String) new JSONTokener(lastUrl().substring(prefix.length(), lastUrl().length() - 1)).nextValue();
    }

    /** The share popup's items, after the page asked to share. */
    private GridView shareItems(String info) {
        bridge.goShare(info);
        // The popup is taken as the latest one the shadow application saw open, not looked up from
        // the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (GridView) popup.getContentView().findViewById(R.id.show_share_gv);
    }

    private static AlertDialog networkDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first alert dialog still showing, treated as the no-network dialog; null
            // when none is visible.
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
        // The latest dialog here is the loading indicator shown while the index loads; finishing
        // the page must hide it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, INDEX);
        assertFalse(loading.isShowing());
        assertNull(networkDialog());
    }

    @Test
    public void offlineStartShowsTheNetworkDialogWhoseExitFinishes() {
        goOffline();
        start();
        // The click's effect is posted to the main looper, hence the idle before checking that the
        // activity is finishing.
        networkDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksDialOpenOrWarnOffline() {
        start();
        // A tel: link is not loaded in the WebView but handed out as an ACTION_VIEW intent with
        // the same URI.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/a.html");
        assertEquals("http://shop.example/a.html", lastUrl());
        // Once offline, a new http link is refused: the last loaded URL stays a.html and the
        // network dialog appears instead.
        goOffline();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/b.html");
        assertEquals("http://shop.example/a.html", lastUrl());
        assertNotNull(networkDialog());
    }

    @Test
    public void qqSignInFailsWithoutTheAppAndHandsItsAnswerOn() throws Exception {
        start();
        // With the page moved off the shop index, qqLogin produces no toast; back on INDEX, with
        // QQ absent, it reports failure.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/");
        bridge.qqLogin();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, INDEX);
        bridge.qqLogin();
        assertEquals("QQ授权失败", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        bridge.qqLogin();
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", auth.getPackage());
        // A cancelled authorization comes back to the activity as if QQ had returned it.
        shadowOf(activity).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertEquals("您取消了QQ授权", ShadowToast.getTextOfLatestToast());

        bridge.qqLogin();
        auth = shadowOf(activity).getNextStartedActivity();
        // A successful result carries the token and openid; with no reachable server the sign-in
        // is expected to end in the network toast, which may arrive from a background thread,
        // hence waitFor.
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
        // Weibo's result is acknowledged at once with a success toast, before the network step
        // ends in the same offline toast.
        assertEquals("SINA授权成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "当前网络无连接或连接不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareShowsSixItemsCopiesTheLinkAndSendsToWeChat() {
        start();
        String info = "{\"title\":\"戒指\",\"content\":\"好看\",\"url\":\"http://shop.example/ring.html\",\"logo\":\"http://shop.example/logo.png\"}";
        GridView items = shareItems(info);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Position 5 in the grid copies the share URL to the clipboard and closes the popup;
        // position 0 is WeChat.
        assertEquals(6, items.getAdapter().getCount());
        items.performItemClick(null, 5, 5);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://shop.example/ring.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        // Each shareItems call asks to share again, opening a fresh popup; without WeChat
        // installed, position 0 only toasts a failure.
        shareItems(info).performItemClick(null, 0, 0);
        assertEquals("WEIXIN分享失败啦", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        shareItems(info).performItemClick(null, 0, 0);
        // With WeChat present the share leaves as an ACTION_SEND intent aimed at its package, with
        // the URL inside the text.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example/ring.html"));
    }

    @Test
    public void badShareJsonShowsNoPopup() {
        start();
        bridge.goShare("not json");
        // Unparseable share info must open no popup, so the latest popup stays null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void scanReadsAQrCodeAndHandsItToThePage() throws Exception {
        start();
        bridge.scanCode();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // The scanner is built from the exact intent the bridge started.
        ScancodeActivity scanner = Robolectric.buildActivity(ScancodeActivity.class, scan).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds a luma plane of width × height bytes plus chroma at half that size,
        // hence 3/2; a 640 × 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-white frame has no code, so the scanner keeps going rather than finishing.
        Arrays.fill(frame, (byte) 255);
        scanner.onPreviewFrame(frame, camera);
        assertFalse(scanner.isFinishing());

        // The code is square with the frame's height as its side, so it fits in the luma plane's
        // top-left corner.
        BitMatrix code = new QRCodeWriter()
                .encode("ring-42", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only luma bytes are written, row y starting at y × width; dark modules become 0
                // and light ones 255, which is what the scanner's luminance source reads.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        scanner.onPreviewFrame(frame, camera);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's result intent is handed back under the scan intent, and the decoded text
        // reaches the page as a quoted string argument.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:scanCodeCallback(\"ring-42\")", lastUrl());

        goOffline();
        // A cancelled scan while offline brings up the network dialog rather than calling the
        // page.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNotNull(networkDialog());
    }

    @Test
    public void wechatPaySuccessReachesThePageAndACancelDoesNot() {
        start();
        // Starts a payment from the page's order fields; WeChat's answers are then delivered by
        // calling onResp on the entry activity directly.
        bridge.wxpay("{\"prepayId\":\"wx1\",\"timeStamp\":\"1700000000\",\"nonceStr\":\"n\",\"partner\":\"p\",\"sign\":\"s\"}");
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        entry.onResp(cancelled);
        // Idling delivers any broadcast; a cancel sends none, so the page is still on INDEX.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(INDEX, lastUrl());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(paid);
        shadowOf(Looper.getMainLooper()).idle();
        // The success broadcast reaches the activity once the looper idles, and the activity calls
        // the page's payCallback with no arguments.
        assertEquals("javascript:payCallback()", lastUrl());
    }

    @Test
    public void locationHandsTheDevicesPositionToThePage() throws Exception {
        // Location permission is granted before launch so the bridge can read the device's
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        bridge.getLocationInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // Even with no known position the page still gets a BDLocationCallback call.
        assertTrue(lastUrl().startsWith("javascript:BDLocationCallback("));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix set as the last known location is what the next request picks up.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        webView.loadUrl(INDEX); // Robolectric's WebView, unlike a device's, takes a javascript: call as its page
        bridge.getLocationInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback's single string argument is JSON whose latitude and longitude come back as
        // the strings 31.23 and 121.47.
        JSONObject answer = new JSONObject(lastCallbackArgument("BDLocationCallback"));
        assertEquals("31.23", answer.getString("latitude"));
        assertEquals("121.47", answer.getString("longitude"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderAfterConfirming() throws Exception {
        start();
        File cached = new File(activity.getCacheDir(), "page.html");
        // A file created in the cache directory must be gone once the user confirms in the dialog.
        assertTrue(cached.createNewFile());
        bridge.clearNemoCache();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        // The success toast comes later: advancing the looper's clock by 3.5 seconds runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("已成功为您清空缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesThePopupThenGoesBackThenAsksTwiceToExit() {
        start();
        // Share info with only a url is enough to open the popup.
        shareItems("{\"url\":\"http://shop.example/ring.html\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first back press only closes the open popup.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(popup.isShowing());

        // Two history entries let the WebView go back, so the next back press calls goBack once
        // instead of leaving.
        shadowOf(webView).pushEntryToHistory(INDEX);
        shadowOf(webView).pushEntryToHistory("http://shop.example/a.html");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With no popup and no history to return to, the first press only warns and the second,
        // right after it, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出本应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void losingTheNetworkIsToldToTheUser() {
        start();
        // A connectivity broadcast while online shows nothing; the same broadcast after going
        // offline shows the no-connection toast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        goOffline();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络无连接或连接不可用", ShadowToast.getTextOfLatestToast());
    }

    private static ShopServer startShop() throws Exception {
        ShopServer shop = new ShopServer();
        // Routing plain HTTP through the local server makes every http URL, the shop.example ones
        // included, reach ShopServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shop.port()));
        return shop;
    }

    /** The device's media store, as far as the camera intent asks it: a scanned file's Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsCroppedKeptAndUploaded() throws Exception {
        ShopServer shop = startShop();
        try {
            // Registered under the "media" authority, the provider answers calls meant for the
            // media store.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            start();
            bridge.openPhotoOrCamera();
            // The dialog from openPhotoOrCamera offers camera or photos; tapping the camera text
            // starts the capture intent.
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_camera_txt).performClick();
            Intent camera = shadowOf(activity).getNextStartedActivity();
            assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
            // EXTRA_OUTPUT names the file the camera should write, so the test writes an 8 × 8 PNG
            // there itself.
            File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Returning RESULT_OK with no data after capture makes the activity start the crop
            // step.
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
            Intent crop = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

            // The upload finishes off the main thread; the page learns the uploaded file's name
            // through notificationJsUploadingSuccess.
            waitFor(() -> lastUrl().startsWith("javascript:notificationJsUploadingSuccess("));
            // The shop returns the bytes it stored under that name, which must equal the photo
            // written above.
            byte[] uploaded = shop.file(lastCallbackArgument("notificationJsUploadingSuccess"));
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), uploaded));
            // A copy under the same name is also expected in the shared Pictures directory.
            assertTrue(new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), photo.getName()).exists());
        } finally {
            shop.stop();
        }
    }

    private void saveImageFromLongPress(String imageUrl) {
        // Fakes a long press on an image by setting the hit test result, then opens the context
        // menu and picks its first item.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        assertTrue(webView.showContextMenu());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void longPressedImageIsSavedToDownloads() throws Exception {
        ShopServer shop = startShop();
        try {
            byte[] ring = {1, 2, 3, 4, 5};
            // The shop stores the bytes and returns a URL ending in .jpg for them.
            String url = shop.store(ring, ".jpg");
            start();
            saveImageFromLongPress(url);
            waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片保存至"));
            // The toast text after "图片保存至" is the saved file's path; the file must land in
            // Download under external storage with the exact bytes.
            File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片保存至".length()));
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), saved.getParentFile());
            assertTrue(Arrays.equals(ring, Files.readAllBytes(saved.toPath())));

            // An image URL the shop does not have ends in the failure toast.
            saveImageFromLongPress("http://shop.example/appModule/upload/none.jpg");
            waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            shop.stop();
        }
    }
}
