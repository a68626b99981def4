/*
 * Hosts the shop's mobile web pages in one full-screen WebView and connects them to native
 * features: QQ, WeChat and Weibo login, sharing, WeChat Pay, taking or picking a photo then
 * cropping and uploading it, QR scanning, Baidu location, clearing the cache and saving images
 * from a long press. A page starts a feature through the JsBridge object, which is exposed as
 * jsToAndroid. Each bridge method moves to the UI thread and checks the host of the current page
 * before it acts. Results return through SDK listeners, activity results, a broadcast, or worker
 * threads that post to the handler. The activity then hands each result to the page by loading a
 * javascript: URL whose arguments are quoted with JSONObject.quote. Fields such as photoPath,
 * photoFileName and contextImageUrl are set by one step and read by a later one, so they form the
 * shared state between these flows.
 */
package cn.sn.myapp.zhubao.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sn.myapp.zhubao.R;
import cn.sn.myapp.zhubao.app.MyApp;
import cn.sn.myapp.zhubao.c.HttpHelper;
import cn.sn.myapp.zhubao.d.ApiConstants;
import cn.sn.myapp.zhubao.d.ImageSaver;
import cn.sn.myapp.zhubao.d.ToastUtil;
import cn.sn.myapp.zhubao.receiver.MonitorNetworkStatus;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is switched on in initWebView because the bridge and every callback depend on it, so
 * this lint warning is silenced for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends AppCompatActivity {

    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy; the field
     * keeps that same instance so it can be unregistered.
     */
    private MonitorNetworkStatus monitorNetworkStatus;//无线网络状态监听
    /**
     * Shown in onCreate before the first page starts loading and cancelled in onPageFinished;
     * every later page load cancels it again, which does nothing once it is closed.
     */
    private ProgressDialog loadingDialog;//加载等待框
    /**
     * A new dialog is created on each wxpay call and closed 2500 ms later, whatever the outcome of
     * the payment request.
     */
    private ProgressDialog payDialog;//支付等待框
    /**
     * Created anew on each clearCache call and dismissed by a delayed task posted to the handler.
     */
    private ProgressDialog cleanCacheDialog;//清除缓存等待框
    /**
     * The only WebView; every callback in this class calls loadUrl on it from the UI thread.
     */
    private WebView mainWebView;//全局web导航
    /**
     * The share sheet from showShareDialog; onKeyDown checks it first so the back key closes it
     * before it navigates web history.
     */
    private PopupWindow mPopupWindow;//底部弹框
    /**
     * Obtained in onCreate; it runs OAuth for the login bridge methods and must see every activity
     * result so that login and share flows can finish.
     */
    private UMShareAPI mShareAPI;//数据处理接口
    private UMImage image;//图片资源
    /**
     * Created and registered in onCreate; wxpay sends the PayReq through it.
     */
    private IWXAPI api;//微信
    /**
     * The four share fields below are filled by goShare from the page's JSON and passed straight
     * on to showShareDialog.
     */
    private String title;//标题
    private String content;//内容
    private String webUrl;//web链接
    private String logo;//logo链接
    /**
     * Labels for the share grid, read from resources in onCreate; showShareDialog indexes it in
     * step with images, so it needs at least as many entries as images.
     */
    private String[] shareNames; //数组 分享的名称
    /**
     * Time of the last back press that showed the "press again" toast. It starts at 0, so the
     * first press always shows the toast, because the current millis minus 0 is more than 2000.
     */
    long exitTime; //时间
    /**
     * Built with no looper argument on the thread that creates the activity, which is the main
     * thread, so the upload thread and the OkHttp callbacks can post here to show toasts and call
     * the page. what 200 carries the upload response body and 400 marks a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //Http请求响应状态
            switch (msg.what) {
                case 200://正常
                    // The upload thread sends 200 only with a non-null body; the check still keeps
                    // a 200 with no payload from reaching the JSON parser.
                    String callBack = (String) msg.obj;
                    if (callBack == null) {
                        break;
                    }
                    try {
                        // The upload response must be a JSON object. optString returns an empty
                        // string when "url" is absent, so the page then gets "".
                        JSONObject object = new JSONObject(callBack);
                        String url = object.optString("url");

                        Log.e(TAG, "url:" + url);

                        // notifyUploadSuccess moves to the UI thread on its own, although handler
                        // messages already run there.
                        notifyUploadSuccess(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent when an upload returns null and by the failure callbacks of the three
                // profile fetches.
                case 400://无网络或者接口不可用
                    ToastUtil.showLongToast("当前网络无连接或连接不可用");
                    break;
            }
        }
    };//消息体
    /**
     * Full path of the current photo file. It is set when the user picks camera or album, and it
     * is also the crop output and the file that gets uploaded, so all of those steps point at one
     * file.
     */
    private String photoPath;//图片路径
    /**
     * All requested together in onCreate with request code 100.
     */
    private String[] permission = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CAMERA};
    /**
     * Receives the result of doOauthVerify. The enum name of the platform picks a branch, and each
     * branch fetches the user's profile and then calls loginCallback with type "1" for QQ, "2" for
     * WeChat or "3" for Weibo.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            ToastUtil.showShortToast(platform.name()+"授权成功");
            /**
             * authVerify arg2 获得openid等其他平台参数map
             * */
            switch(platform.name()){
                case "WEIXIN"://微信
                     // Relies on the result map holding access_token and openid for WeChat; these
                     // are passed on as request headers.
                     String token = data.get("access_token").toString();
                     String wxOpenId = data.get("openid").toString();
                     fetchWeChatUserInfo(token,wxOpenId);
                    break;
                case "SINA"://新浪微博
                    String token1 = data.get("access_token").toString();
                    // The Weibo uid comes as text and is parsed to a long; fetchWeiboUserInfo
                    // writes it back into the profile JSON as a number.
                    long  sinaOpenId = Long.parseLong(data.get("uid").toString());
                    fetchWeiboUserInfo(token1,sinaOpenId);
                    break;
                case "QQ": //QQ
                    String token2 = data.get("access_token").toString();
                    String qqOpenId = data.get("openid").toString();
                    fetchQqUserInfo(token2,qqOpenId);
                    break;
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors are only shown as a toast, so the page gets no loginCallback when
            // authorization fails or is cancelled.
            ToastUtil.showShortToast(platform.name()+"授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showShortToast("您取消了"+platform.name()+"授权");
        }
    };//各大平台授权监听者
    /**
     * Reports share results only as toasts; the page is not told the outcome.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showShortToast(platform.name()+"分享成功啦!");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showShortToast(platform.name()+"分享失败啦");
            Log.e("分享失败",t.toString());
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showShortToast(platform.name()+"分享取消了");
        }
    };//各大平台分享监听者
    /**
     * The order is fixed by the position switch in showShareDialog: 0 WeChat friend, 1 WeChat
     * moments, 2 Weibo, 3 QQ, 4 Qzone, 5 copy link. Reordering here needs the same change in that
     * switch and in the share_name array.
     */
    private int[] images = new int[]{
            R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_sina_on,
            R.drawable.umeng_socialize_qq_on,
            R.drawable.umeng_socialize_qzone_on,
            R.drawable.umeng_socialize_ynote_gray
    };
    /**
     * Timestamp file name made together with photoPath; after cropping, it is used as the name for
     * ImageSaver.saveToPhotos.
     */
    private String photoFileName;

    /**
     * PHOTO_REQUEST_CAMERA and PHOTO_REQUEST_GALLERY both lead to startCrop, and PHOTO_REQUEST_CUT
     * starts the upload. The three request codes below drive the switch in onActivityResult.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Also used to open the system settings from showNetworkErrorDialog. That is why the
     * RESULT_CANCELED branch of onActivityResult checks the network again for this code.
     */
    private static final int REQUEST_SCAN_CODE = 4; //扫二维码


    /**
     * Registered in onCreate for this exact action. When the action arrives, the page's
     * payCallback() is run so the order flow can continue.
     */
    private BroadcastReceiver weChatPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("cn.sn.myapp.zhubao.weChatPaySuccess")) {//微信支付成功
                    notifyPaySuccess();//告知h5微信已支付完成可以进行下一步操作
                }
            }
        }
    };//微信支付结果广播接受者
    /**
     * Holds the image URL of the latest long press on an image. A long press on anything else
     * leaves the old value in place, and "save to phone" downloads whatever URL is stored.
     */
    private String contextImageUrl = null;//web长按事件图片链接

    //声明LocationClient类
    private LocationClient locationClient = null;

    //声明百度定位监听器
    private BDLocationListener locationListener = new BDLocationListener() {

        // Builds a long text only for the log, and separately a small JSON with latitude,
        // longitude and a description that is sent to the page through BDLocationCallback. It then
        // stops the client, so each getLocationInfo call produces one result.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 256 is only the starting capacity; the buffer grows as needed.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            /**
             * location.getTime()是获取当前定位的时间，如网络定位结果，网络定位定位的时间为上一次网络定位的时间。
             * */
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");//获取纬度信息
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");//获取经度信息
            sb.append(location.getLongitude());
            sb.append("\nradius : ");//获取定位精准度
            sb.append(location.getRadius());
            //判断是否是GPS定位结果
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());// 单位：公里每小时
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());//获取卫星数
                sb.append("\nheight : ");
                sb.append(location.getAltitude());//获取海拔高度信息，单位米
                sb.append("\ndirection : ");
                sb.append(location.getDirection());//获取方向信息，单位度
                sb.append("\naddr : ");//获取地址
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
            } //判断是否是网络定位结果
            else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");//获取地址
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } //判断是否是离线定位结果
            else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());
            //获取周边POI信息
            List<Poi> poiis = location.getPoiList();
            if (poiis != null) {
                sb.append("\npoilist size = : ");
                sb.append(poiis.size());
                for (Poi p : poiis) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }

            // The coordinates are sent as strings, so a latitude of 39.9 reaches the page as
            // "39.9", not as a number.
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            String locationDescribe = location.getLocationDescribe();
            // TextUtils.isEmpty also covers null, so a missing description becomes "" and the JSON
            // key is always present.
            if (TextUtils.isEmpty(locationDescribe)) {
                locationDescribe = "";
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                jsonObject.put("locationDescribe", locationDescribe);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example result: {"latitude":"39.9","longitude":"116.4","locationDescribe":""}, which
            // BDLocationCallback quotes again as a single JS string argument.
            String callBack = jsonObject.toString();

            BDLocationCallback(callBack);

            // Together with setScanSpan(0) in initLocation, this makes each start() in
            // getLocationInfo yield one callback.
            locationClient.stop();
            Log.e(TAG, sb.toString());
        }
    };
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * 告知H5已经上传图片成功
     */
    @JavascriptInterface
    private void notifyUploadSuccess(final String url) {
        // loadUrl must run on the UI thread. JSONObject.quote escapes the value and wraps it in
        // double quotes, so a"b becomes "a\"b" and stays one JS string literal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainWebView.loadUrl("javascript:notificationJsUploadingSuccess(" + JSONObject.quote(url) + ")");
            }
        });
    }

    /**
     * Calls the QQ simple user-info endpoint, with the app id, token and openid as headers,
     * through HttpHelper's asynchronous GET. On success the body is parsed, openid is added, and
     * the result goes to loginCallback with type "1". A network failure sends 400 so the main
     * thread shows the no-network toast.
     */
    private void fetchQqUserInfo(String token,final String qqOpenId) {
        Headers.Builder headers = new Headers.Builder();
        headers.add("appid","YOUR_QQ_APP_ID");
        headers.add("access_token",token);
        headers.add("openid",qqOpenId);
        HttpHelper.getInstance().getWithHeaders("https://graph.qq.com/user/get_simple_userinfo", headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e1) {
                handler.sendEmptyMessage(400);//请求失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the OkHttp callback thread. A body that is not JSON
                // ends in the catch below, and then the page is not called.
                String jsonString = response.body().string();
                try {
                    /**
                     * 这时第三方平台的用户信息 invoke js
                     * */
                    JSONObject object = new JSONObject(jsonString);
                    // openid is added to the profile so the page gets the id together with the
                    // nickname and avatar fields.
                    object.put("openid", qqOpenId);
                    loginCallback("1",object.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as fetchQqUserInfo for the WeChat user-info endpoint, with the token and openid as
     * headers; the result goes to loginCallback with type "2".
     */
    private void fetchWeChatUserInfo(String token,final String wxOpenId) {
        Headers.Builder headers = new Headers.Builder();
        headers.add("access_token",token);//微信
        headers.add("openid",wxOpenId);
        HttpHelper.getInstance().getWithHeaders("https://api.weixin.qq.com/sns/userinfo", headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e1) {
                handler.sendEmptyMessage(400);//请求失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = response.body().string();
                try {
                    /**
                     * 这时第三方平台的用户信息 invoke js
                     * */
                    JSONObject object = new JSONObject(jsonString);
                    // Adds openid to the WeChat profile before it goes to the page.
                    object.put("openid", wxOpenId);
                    loginCallback("2",object.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Weibo takes its credentials as query parameters, so they are joined into the URL: token abc
     * and uid 123 give "?access_token=abc&uid=123". The profile goes to loginCallback with type
     * "3".
     */
    private void fetchWeiboUserInfo(String token,final long sinaOpenId) {
        String parmas = "?access_token=" +token + "&uid=" + sinaOpenId;
        HttpHelper.getInstance().get("https://api.weibo.com/2/users/show.json" + parmas, new Callback() {
            @Override
            public void onFailure(Call call, IOException e1) {
                handler.sendEmptyMessage(400);//请求失败
            }

            @Override

            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = response.body().string();
                try {
                    /**
                     * 这时第三方平台的用户信息 invoke js
                     * */
                    JSONObject object = new JSONObject(jsonString);
                    // The uid is stored as a JSON number because the parameter is a long.
                    object.put("uid", sinaOpenId);
                    loginCallback("3",object.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: the network dialog (which does not block, so the page still
        // starts loading), the loading dialog, the WebView, the share API, permissions, share
        // names, the WeChat API, the two receivers, the context menu, and the location client.
        // Bridge calls from the page need mShareAPI, api and locationClient, and all of these are
        // set here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //网络判断
        if (!MyApp.instance.isNetworkAvailable()) showNetworkErrorDialog();
        //等待框
        showLoadingDialog();
        //初始化WebView
        initWebView();
        //初始化友盟分享
        mShareAPI = UMShareAPI.get(this);

        //Android6.0请求权限
        ActivityCompat.requestPermissions(this, permission, 100);
        //获取分享名称
        shareNames = getResources().getStringArray(R.array.share_name);
        // The same app id is used to create the API object, to register with WeChat, and later in
        // PayReq.appId; all three must match.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //将应用的appid注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // 注册微信支付结果接收者
        registerReceiver(weChatPayReceiver, new IntentFilter("cn.sn.myapp.zhubao.weChatPaySuccess"));

        // 注册网络状态监听
        monitorNetworkStatus = new MonitorNetworkStatus();
        // Broadcasts about connectivity changes go to MonitorNetworkStatus for as long as the
        // activity exists.
        registerReceiver(monitorNetworkStatus, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        //注册长按
        registerForContextMenu(findViewById(R.id.main_web_view));

        // Must be created before initLocation, which sets options and the listener on this
        // instance.
        locationClient = new LocationClient(this);

        initLocation();

    }

    /**
     * 初始化定位sdk
     */
    private void initLocation() {
        // Options for a single high-accuracy fix in bd09ll coordinates. Address, location
        // description and POI list are enabled because the listener reads getAddrStr,
        // getLocationDescribe and getPoiList.
        LocationClientOption option = new LocationClientOption();

        //设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回百度经纬度坐标
        option.setCoorType("bd09ll");

        // A scan span of 0 asks for one location instead of periodic updates; the listener stops
        // the client after the first result.
        option.setScanSpan(0);

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
        //注册监听函数
        locationClient.registerLocationListener(locationListener);

    }

    /**
     * Opened before initWebView starts the first load, so onPageFinished always has a dialog to
     * cancel. It cannot be closed by touching outside, only by a finished page load.
     */
    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle(R.string.friendship_hint);
        loadingDialog.setIcon(R.drawable.ic_launcher);
        loadingDialog.setMessage("玩命加载中...");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        //初始化WebView
        mainWebView = (WebView) findViewById(R.id.main_web_view);
        //设置WebView属性，能够执行JavaScript脚本
        WebSettings webSettings = mainWebView.getSettings();
        // JavaScript must be on for addJavascriptInterface and for every javascript: callback that
        // this activity loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Geolocation is enabled, but onGeolocationPermissionsShowPrompt below always refuses it,
        // so pages get their location through the getLocationInfo bridge call instead.
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());//设置定位的数据库路径

        mainWebView.requestFocusFromTouch();//获得触摸焦点

        // Always returns true, so the WebView never navigates by itself. tel: links open the
        // dialer through ACTION_VIEW. When offline, the error dialog appears and the current page
        // stays. Otherwise the same view loads the URL.
        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (!MyApp.instance.isNetworkAvailable()) {
                        showNetworkErrorDialog();
                    } else {
                        view.loadUrl(url);
                    }

                } catch (Exception e) {
                    // Any exception from the three branches shows this dialing message, including
                    // one that comes from loadUrl.
                    ToastUtil.showLongToast("该设备不支持拨打电话");
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page; cancelling a dialog that is already closed has no
                // effect.
                loadingDialog.cancel();
            }
        });
        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // false, false denies the origin and does not remember the answer, so the page is
                // denied again on every request.
                callback.invoke(origin, false, false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        //把java对象映射到js对象中
        mainWebView.addJavascriptInterface(new JsBridge(), "jsToAndroid");

        //加载web页面
        mainWebView.loadUrl("http://shop.example/appModule/pages/Index/index.html");
    }

    /**
     * 创建上下文菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the WebView is registered for a context menu. The menu is always inflated, but a
        // header is added and contextImageUrl is stored only when the long press hit an image.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();

            if (null != result) {
                int type = result.getType();
                // Both a plain image and an image inside a link count. For both types getExtra
                // returns the image's source URL.
                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    contextImageUrl = result.getExtra();
                    menu.setHeaderTitle(R.string.hint);
                    menu.setHeaderIcon(R.mipmap.ic_launcher);
                }
            }
        }
    }

    /**
     * web 长按打开相应的菜单
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item is matched by its visible title, so the title in menu_main must equal this
        // string exactly; renaming or translating it stops the save.
        String name = (String) item.getTitle();
        switch (name) {
            case "保存到手机":
                if (null != contextImageUrl) {
                    // The download runs off the UI thread in ImageSaveTask; the toast shows at
                    // once, and onPostExecute reports the outcome later.
                    new ImageSaveTask().execute(contextImageUrl);
                    ToastUtil.showLongToast("图片保存中...");
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Three choices: back only closes the dialog; settings opens the system settings with
     * REQUEST_SCAN_CODE, so a canceled return checks the network again; exit closes the dialog and
     * finishes the activity.
     */
    private void showNetworkErrorDialog() {
        android.support.v7.app.AlertDialog networkErrorDialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.hint).setMessage(R.string.network_unusable)
                .setNeutralButton(R.string.to_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.setting_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SDK_INT above 10 means API 11 or later. Older systems open the wireless
                        // settings screen by its component name.
                        if (Build.VERSION.SDK_INT > 10) {
                            //3.0以上打开设置界面
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, REQUEST_SCAN_CODE);
                            dialog.cancel();
                        } else {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                            startActivityForResult(intent, REQUEST_SCAN_CODE);
                            dialog.cancel();
                        }
                    }
                }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        MainActivity.this.finish();
                    }
                })
                .create();
        // Only the buttons can close it, so the user must pick one of the three actions.
        networkErrorDialog.setCanceledOnTouchOutside(false);
        networkErrorDialog.show();
    }

    /**
     * 微信支付成功通知h5支付成功
     */
    @JavascriptInterface
    private void notifyPaySuccess() {
        // Takes no arguments: the page learns only that the payment-success broadcast arrived and
        // must check the order state on its own.
        final String callBack = "javascript:payCallback()";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainWebView.loadUrl(callBack);
            }
        });
    }

    /**
     * 告知H5登录回调,接口
     */
    @JavascriptInterface
    public void loginCallback(final String type, final String data) {
        // type is "1" for QQ, "2" for WeChat and "3" for Weibo. data is the profile JSON passed as
        // a quoted string, for example loginCallback("2","{\"openid\":\"x\"}"), so the page must
        // parse it again. Callers run on OkHttp threads, hence the hop to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainWebView.loadUrl("javascript:loginCallback(" + JSONObject.quote(type) + "," + JSONObject.quote(data) + ")");
            }
        });
    }

    /**
     * 扫一扫的回调
     */
    @JavascriptInterface
    public void scanCodeCallback(final String result) {
        // Passes the scanner's "result" extra to the page as one quoted string argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainWebView.loadUrl("javascript:scanCodeCallback(" + JSONObject.quote(result) + ")");
            }
        });
    }


    /**
     * 告知H5获取百度地图定位成功,接口
     */
    @JavascriptInterface
    public void BDLocationCallback(final String data) {
        // Called from the location listener. data is already JSON text, and quoting turns it into
        // a JS string that the page has to parse.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mainWebView.loadUrl("javascript:BDLocationCallback(" + JSONObject.quote(data) + ")");
            }
        });
    }

    //分享弹框
    private void showShareDialog(String title, String content, String url, String logo) {
        // Builds a grid from images and shareNames and shows it as a bottom popup over a dimmed
        // window. A click shares to the platform at that position or copies the link, then closes
        // the popup, and the dismiss listener brings back full brightness.
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.show_share_layout, null);
        GridView shareGv = (GridView) view.findViewById(R.id.show_share_gv);

        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        // The loop runs over images.length and reads shareNames[i] at the same index, so
        // shareNames must have at least that many entries.
        for (int i = 0; i < images.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", images[i]);
            map.put("name", shareNames[i]);
            dataList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(MainActivity.this, dataList, R.layout.show_share_item, new String[]{"image", "name"}, new int[]{R.id.show_share_img, R.id.show_share_txt});
        shareGv.setAdapter(adapter);
        shareGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the page's logo URL, or the shop's default logo when logo is empty.
                image = new UMImage(MainActivity.this, logo);//资源
                if (TextUtils.isEmpty(logo)) {
                    image = new UMImage(MainActivity.this, "http://shop.example/appModule/images/logoiconNew.png");
                }
                // Positions follow the order of images: 0 WeChat friend, 1 moments, 2 Weibo, 3 QQ,
                // 4 Qzone, 5 copy link.
                switch (position) {
                    //微信好友
                    case 0:
                        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(shareListener)
                                .withTitle(title)
                                .withText(content)
                                .withTargetUrl(url)
                                .withMedia(image)
                                .share();
                        break;
                    //微信朋友圈
                    case 1:
                        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withTitle(title)
                                .withText(content)
                                .withTargetUrl(url)
                                .withMedia(image)
                                .share();
                        break;
                    case 2://新浪微博
                        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(shareListener)
                                .withTitle(title)
                                .withText(content)
                                .withTargetUrl(url)
                                .withMedia(image)
                                .share();
                        break;
                    case 3:
                        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(shareListener)
                                .withTitle(title)
                                .withText(content)
                                .withTargetUrl(url)
                                .withMedia(image)
                                .share();
                        break;
                    case 4:
                        new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                .setCallback(shareListener)
                                .withTitle(title)
                                .withText(content)
                                .withTargetUrl(url)
                                .withMedia(image)
                                .share();
                        break;
                    case 5://复制链接
                        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Copies the share URL as plain text with no label.
                        ClipData myClip = ClipData.newPlainText(null, url);
                        myClipboard.setPrimaryClip(myClip);
                        if (myClipboard.hasPrimaryClip()) {
                            ClipData clipData = myClipboard.getPrimaryClip();
                            ClipData.Item item = clipData.getItemAt(0);
                            item.getText();

                        }
                        ToastUtil.showLongToast("复制链接成功");
                        break;
                }
                // Dismissing runs the OnDismissListener, which sets the window alpha back to 1.0.
                mPopupWindow.dismiss();
            }
        });
        //创建一个PopupWindow
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        // 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // 弹框显示时背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.5 dims the whole activity window while the sheet is open; only the dismiss
        // listener restores it.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // The popuwindow style sets the show and hide animations.
        mPopupWindow.setAnimationStyle(R.style.popuwindow);
        //加载activity的根布局作为弹框显示的父View
        View v = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        // 确定popupWindow显示的位置  v为activity中的根View(跟布局)
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    //清除缓存
    private void clearCache() {
        //等待框
        cleanCacheDialog = new ProgressDialog(this);
        // A spinner dialog that the user cannot close by touching outside; only the delayed task
        // below closes it.
        cleanCacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        cleanCacheDialog.setTitle(R.string.friendship_hint);
        cleanCacheDialog.setMessage("努力清除中");
        cleanCacheDialog.setIcon(R.drawable.ic_launcher);
        cleanCacheDialog.setCanceledOnTouchOutside(false);
        cleanCacheDialog.show();
        // Deletion runs at once on the UI thread, before the dialog's delay starts.
        deleteRecursively(getCacheDir());
        // The dialog stays for a fixed 3500 ms and then reports success, whatever the deletion
        // did.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanCacheDialog.dismiss();
                ToastUtil.showShortToast("已成功为您清空缓存");
            }
        }, 3500);
    }

    /**
     * A file or an empty folder is deleted directly. Otherwise each child is handled recursively
     * and then deleted, which removes a child folder once it has been emptied. The folder passed
     * in stays if it had contents: for a cache dir holding a and sub/b, the steps delete b, then
     * sub, then a, and the cache dir remains.
     */
    private void deleteRecursively(File file) {
        if (file.isFile() || file.list().length == 0) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            for (File childFile : files) {
                deleteRecursively(childFile);
                childFile.delete();
            }
        }
    }

    /**
     * 选择相机或图库的对话框
     */
    private void showPhotoSourceDialog() {
        // Creates the photo folder first, because the camera and the crop both write files into
        // it.
        File file = new File(ApiConstants.EXTERNAL_STORAGE_PATH+"/shop/photo");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The dialog is shown first and its window content is replaced afterwards, so the custom
        // layout's views are looked up through the window.
        AlertDialog photoSourceDialog = new AlertDialog.Builder(MainActivity.this).create();
        photoSourceDialog.show();
        Window window = photoSourceDialog.getWindow();
        window.setContentView(R.layout.open_photos_camera_selection);
        TextView selectCamera = (TextView) window.findViewById(R.id.select_camera_txt);
        selectCamera.setText(R.string.photograph);
        selectCamera.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                // A fresh timestamp name for each pick. The camera writes the full-size photo to
                // photoPath through EXTRA_OUTPUT, and the crop later overwrites that same file.
                photoFileName = createTimestampName() + ".png";
                photoPath = ApiConstants.EXTERNAL_STORAGE_PATH+"/shop/photo/" + photoFileName;
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri imageUri = Uri.fromFile(new File(photoPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                MainActivity.this.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                photoSourceDialog.cancel();
            }
        });
        TextView selectPhoto = (TextView) window.findViewById(R.id.select_photo_txt);
        selectPhoto.setText(R.string.photo_album);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoFileName = createTimestampName() + ".png";
                photoPath = ApiConstants.EXTERNAL_STORAGE_PATH+"/shop/photo/" + photoFileName;
                // Picks from the system image collection. The picked URI comes back in the result
                // intent and is cropped into photoPath.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                Uri imageUri = Uri.fromFile(new File(photoPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                MainActivity.this.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                photoSourceDialog.cancel();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private String createTimestampName(){
        // The pattern has no year, and SS formats milliseconds with at least two digits: 9 March
        // 14:05:09.123 gives "0309140509123", and 7 ms gives "07".
        Date date = new Date(System.currentTimeMillis());//获取当前时间戳
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmssSS");
        String dateStamp = simpleDateFormat.format(date);
        return dateStamp;
    }

    @Override
    @SuppressLint("SdCardPath")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share SDK first, so OAuth and share callbacks work. After that,
        // only this activity's request codes are handled, separately for RESULT_OK and
        // RESULT_CANCELED.
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    // A camera photo is cropped from the file it was saved to; 480 gives a 480 by
                    // 480 square.
                    startCrop(Uri.fromFile(new File(photoPath)), 480);
                    break;
                case PHOTO_REQUEST_GALLERY:// 相册的回调

                    if (data != null) {
                        // The album returns the picked image as the data URI of the result intent.
                        startCrop(data.getData(), 480);
                    }
                    break;
                case PHOTO_REQUEST_CUT:// 裁剪完成
                    // The crop wrote its output to photoPath, so the final image is read from
                    // there.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);

                    //保存图片文件夹
                    String imagePath =  ImageSaver.saveToPhotos(bitmap, photoFileName);

                    Log.e(TAG,photoPath);
                    // The path returned by ImageSaver is only logged; the upload below sends the
                    // file at photoPath.
                    Log.e(TAG,imagePath);
                    //公共图片目录
                    File externalStoragePublicDirectory  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    //返回当前应用的数据文件的根目录
                    File filesDir = getFilesDir();
                    Log.e(TAG,externalStoragePublicDirectory.getAbsolutePath() + filesDir.getAbsolutePath());
                    //上传图片
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            String result = uploadImage("http://shop.example/appModule/CrossDomainOrdinaryServlet", photoPath);
                            Message message = Message.obtain();
                            // A null result means the upload failed and leads to the no-network
                            // toast; a non-null result goes on to JSON parsing and the page
                            // callback.
                            message.what = result != null ? 200 : 400;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }.start();
                    break;
                case REQUEST_SCAN_CODE:
                    if (data != null) {
                        // The scanner must put its text in the "result" extra.
                        String result = data.getStringExtra("result");
                        Log.e(TAG, "result:" + result);
                        scanCodeCallback(result);
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_SCAN_CODE:
                    // When settings or the scanner return canceled, the network is checked again,
                    // and the dialog comes back if the device is still offline.
                    if(!MyApp.instance.isNetworkAvailable()) showNetworkErrorDialog();
                    break;
            }
        }

    }

    /**
     * Writes a multipart/form-data body by hand: a "type" field with the value 1, then a "file"
     * part with the file name, then the raw bytes, then the closing boundary. The response lines
     * are joined and returned. Any exception, including a missing file, is only logged, and null
     * is returned.
     */
    private String uploadImage(String urlPath, String fileUrl) {
        String result = null;
        File file = new File(fileUrl);
        DataOutputStream dos = null;
        DataInputStream ins = null;
        HttpURLConnection conn = null;
        // With millis 12345, the boundary is "------------12345"; every delimiter in the body is
        // "--" followed by it.
        String boundary = "------------" + System.currentTimeMillis();
        // The leading CRLF ends the value "1" of the type field before the next delimiter starts.
        String separator = "\r\n--" + boundary + "\r\n";
        String TYPE_TEXT = "Content-Disposition: form-data;name=\"file\";filename=\"" + file.getName() + "\"\r\n";
        String params = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"type\"\r\n"
                + "\r\n" + "1"
                + separator
                + TYPE_TEXT + "Content-Type:application/octet-stream\r\n\r\n";
        try {
            // A missing file raises an IOException that the outer catch takes, so the caller
            // receives null.
            if (!file.exists() || !file.isFile()) {
                throw new IOException("文件不存在");
            }

            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url
                    .openConnection();
            // 构造请求头信息
            // * 请求的方式为POST
            // * 设置请求头的属性
            conn.setRequestMethod("POST"); // 请求的方式
            conn.setDoInput(true); // 设置可传入数据
            conn.setDoOutput(true); // 设置可获取数据
            conn.setUseCaches(false); // post请求不能使用缓存
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            // 发送数据
            byte[] paramsBytes = params.getBytes("utf-8");
            dos = new DataOutputStream(conn.getOutputStream());

            dos.write(paramsBytes);

            // 发送文件数据
            ins = new DataInputStream(new FileInputStream(file));
            // The file is copied to the request in 1 KB chunks until read returns -1.
            byte[] bs = new byte[1024];
            int len;
            while ((len = ins.read(bs)) != -1) {
                dos.write(bs, 0, len);
            }
            ins.close();

            // 写入结尾数据
            byte endData[] = ("\r\n--" + boundary + "--" + "\r\n")
                    .getBytes("utf-8");
            dos.write(endData);
            dos.flush();
            dos.close();

            StringBuffer sb = new StringBuffer();
            BufferedReader bufferedReader = null;
            try {
                // readLine drops line breaks, so a multi-line response comes back as one line
                // before JSON parsing.
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String in = null;
                while ((in = bufferedReader.readLine()) != null) {
                    sb.append(in);
                }
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown so the outer catch handles it, and result stays null.
                throw new IOException("数据读取异常");
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
            Log.e(TAG, "result:" + result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 裁剪
     */
    @SuppressLint("SdCardPath")
    private void startCrop(Uri uri, int size) {
        // Asks a crop activity for a 1:1 crop scaled to size by size. With return-data false, the
        // result is written as PNG to photoPath, not returned as a bitmap in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(photoPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate.
        super.onDestroy();
        //注销微信支付结果监听器
        unregisterReceiver(weChatPayReceiver);
        //注销网络连接状态监听器
        unregisterReceiver(monitorNetworkStatus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    //返回键先关闭底部弹框
                    mPopupWindow.dismiss();
                    // Cleared so the check above fails until showShareDialog creates a new popup.
                    mPopupWindow = null;
                } else if (mainWebView.canGoBack()) {
                    mainWebView.goBack();
                } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtil.showShortToast("再按一次退出本应用");
                    exitTime = System.currentTimeMillis();
                } else {
                    this.finish();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 只有商城自己的页面才能调用原生接口
     */
    private boolean isShopPage() {
        // Only an exact host match counts, so a subdomain fails. When getUrl returns null,
        // String.valueOf gives "null", which has no host, so the result is false. It calls
        // WebView, so it must run on the UI thread.
        return "shop.example".equals(Uri.parse(String.valueOf(mainWebView.getUrl())).getHost());
    }

    /**
     * 供H5调用的接口
     */
    class JsBridge {
        /**
         * Bridge methods are called on a background thread of the WebView. Each one posts to the
         * UI thread and checks isShopPage there before doing anything. This method starts QQ
         * OAuth, whose result reaches authListener.
         */
        @JavascriptInterface
        public void qqLogin() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    ToastUtil.showShortToast("QQ授权登录中...");
                    mShareAPI.doOauthVerify(MainActivity.this, SHARE_MEDIA.QQ, authListener);
                    mShareAPI.isInstall(MainActivity.this, SHARE_MEDIA.QQ);
                }
            });
        }

        @JavascriptInterface
        public void wxLogin() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    ToastUtil.showShortToast("微信授权登录中...");
                    mShareAPI.doOauthVerify(MainActivity.this,SHARE_MEDIA.WEIXIN,  authListener);
                    mShareAPI.isInstall(MainActivity.this, SHARE_MEDIA.WEIXIN);

                }
            });
        }

        @JavascriptInterface
        public void weiboLogin() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    ToastUtil.showShortToast("新浪微博授权登录中...");
                    mShareAPI.doOauthVerify(MainActivity.this,SHARE_MEDIA.SINA,  authListener);
                    mShareAPI.isInstall(MainActivity.this, SHARE_MEDIA.SINA);
                }
            });
        }

        @JavascriptInterface
        public void goShare(final String info) {
            MainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isShopPage()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            title = jsonObject.optString("title");
                            content = jsonObject.optString("content");
                            webUrl = jsonObject.optString("url");
                            logo = jsonObject.optString("logo");
                            //拿到分享的数据进行分享
                            showShareDialog(title, content, webUrl, logo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            });
        }

        @JavascriptInterface
        public void openPhotoOrCamera() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    showPhotoSourceDialog();
                }
            });
        }

        @JavascriptInterface
        public void clearNemoCache() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setTitle(R.string.friendship_hint)
                            .setIcon(R.drawable.ic_launcher)
                            .setMessage("您确定要清除缓存吗?")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    clearCache();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .create();
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void wxpay(final String postDataJson) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    payDialog = new ProgressDialog(MainActivity.this);
                    payDialog.show();
                    try {
                        JSONObject jsonObject = new JSONObject(postDataJson);
                        String prepayId = jsonObject.optString("prepayId");
                        String timeStamp = jsonObject.optString("timeStamp");
                        String nonceStr = jsonObject.optString("nonceStr");
                        String partner = jsonObject.optString("partner");
                        String sign = jsonObject.optString("sign");

                        //商户在微信开放平台申请的APPID
                        PayReq request = new PayReq();
                        request.appId = "YOUR_WECHAT_APP_ID";
                        request.partnerId = partner;
                        request.prepayId = prepayId;
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr = nonceStr;
                        //时间格式
                        request.timeStamp = timeStamp;
                        request.sign = sign;

                        api.sendReq(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closes the waiting dialog after 2500 ms, even when the JSON could not be
                    // parsed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payDialog.cancel();
                        }
                    }, 2500);
                }
            });
        }

        /**
         * 跳转到扫码界面开始扫描
         */
        @JavascriptInterface
        public void scanCode() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;
                    Intent intent = new Intent();
                    intent.setClass(MyApp.instance.getAppContext(), ScancodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_SCAN_CODE);
                }
            });
        }

        /**
         * 获取百度地图定位信息
         */
        @JavascriptInterface
        public void getLocationInfo() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShopPage()) return;

                    locationClient.start();
                }
            });
        }
    }

    /**
     * 保存网络图片到本地
     */
    private class ImageSaveTask extends AsyncTask<String, Void, String> {

        /**
         * Saves the image to the Download folder of external storage, named by the current millis
         * plus the URL text from the last dot onward: for a URL ending in b.jpg at millis 12345,
         * the file is 12345.jpg. It returns the absolute path, or "" on failure.
         */
        @Override
        protected String doInBackground(String... params) {

            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            File directory = new File(directoryPath + "/Download");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String netUrl = params[0];
            String suffix = netUrl.substring(netUrl.lastIndexOf("."));
            Date date = new Date();
            long time = date.getTime();
            File imageFile = new File(directory + "/" + time + suffix);
            // Creates the empty target file before the download; a failure here is only logged.
            if (!imageFile.exists()) {
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                URL url = new URL(netUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(20 * 1000);
                // Only an HTTP 200 opens the body stream. With any other status the stream stays
                // null, the read below throws, and the catch leads to the empty-string result.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                }

                byte[] bytes = new byte[1024];
                outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));

                int len;
                // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
                // just continues.
                while ((len = inputStream.read(bytes)) >= 0) {
                    outputStream.write(bytes, 0, len);
                }
                outputStream.flush();

                // The finally block still runs and closes both streams before the path is
                // returned.
                return imageFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The empty string is the failure value that onPostExecute checks for.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                ToastUtil.showLongToast("图片保存至" + result);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(result))));

            } else {
                ToastUtil.showLongToast("图片保存失败");
            }
        }
    }
}
