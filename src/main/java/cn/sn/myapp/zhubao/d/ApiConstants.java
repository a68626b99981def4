/*
 * Absolute path of the primary external storage root, read once at class load.
 */
package cn.sn.myapp.zhubao.d;

import android.os.Environment;

public class ApiConstants {

    //外部存储根目录
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
