/*
 * Holds app-wide constants (server base addresses, vendor contact strings, request codes, storage
 * paths) and static helpers that read the screen size, read the installed package's version, and
 * choose a server base address from the current language setting.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

public class Constant {


    public static class Config {
        /**
         * A final boolean constant is inlined into the classes that read it at compile time, so
         * changing it needs those classes recompiled.
         */
        public final static boolean DEVELOPER_MODE = false;
    }
    /**
     * Both addresses contain the path segment vendorApp; getBackAddress relies on that to splice
     * in a replacement server.
     */
    public final static String BACK_ADDRESS = "http://203.0.113.10:8088/vendorApp/";
    public final static String PRO_ADDRESS = "http://203.0.113.10:8088/vendorAppEN/";


    /**
     * 开启蓝牙请求码
     */

    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * 服务信息字段名
     */
    public final static String[] MILESEET_INTER_SERVICE = new String[]{"web_address", "weixin_address", "service_adress", "cat_adress", "taobao_adress", "email_address"};
    /**
     * 服务商信息字段名
     */
    public final static String[] MILESEET_INTER_SALER = new String[]{"salerName", "salerCode", "address", "phone", "qqAddress"};
    /**
     * 状态字段名
     */
    public final static String STATUS = "status";
    public static String WEB = "http://www.vendor.example";
    public static String WEIXIN = "vendor_account";
    public static String EMAIL = "support@vendor.example";
    public static String TIANMAO = "http://store-a.vendor.example";
    public static String JINDONG = "http://store-b.vendor.example";
    public static String PHONE = "0000-00-0000 ";
    /**
     * 屏幕长宽
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Youku Url
     */
    public final static String youkuUrl = "http://www.vendor.example/";
    public final static String DEVICE_NAME = "MileseeyiMeter";
    // 每页的最大尺寸

    public static final int MAX_SIZE_PER_PAGE = 12;
    /**
     * Evaluated once when the class loads: the external storage root followed by the app folder
     * name, ending in a slash so file names can be appended directly.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory() + "/Bralatro iMeter3/";
    public static final String FILE_PROVIDER_AUTHORITY = "com.Metrica.Plan.fileProvider";

    public static int getScreenWidth(Activity context) {
        // The shared static metrics object is refilled on every call, so the value read reflects
        // the display at call time.
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Activity context) {
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getCurrentVersion(Activity context) {
        // Falls back to 1 when the package lookup throws NameNotFoundException; the error is
        // printed and passed to Trace.e.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Trace.e("XX30异常+++++" + e.getMessage());

        }
        return versionCode;
    }

    public static String getCurrentVersionName(Activity context) {
        // Unlike getCurrentVersion, the fallback here is null, so callers must handle a missing
        // name.
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Trace.e("XX31异常+++++" + e.getMessage());

        }
        return versionName;
    }

    /**
     * Picks the server base address. Any language value ending in "en" gets PRO_ADDRESS and every
     * other value gets BACK_ADDRESS. This is a suffix match, not an equality check. The system
     * property metrica.server (e.g. "http://127.0.0.1:8080/") replaces their server part.
     */
    public static String getBackAddress() {
        String address = "";
        // UILApplication.yunsi and its language must be non-null here, or endsWith throws.
        if (UILApplication.yunsi.getLanguage().endsWith("en"))
            address = PRO_ADDRESS;
        else
            address = BACK_ADDRESS;
        String server = System.getProperty("metrica.server");
        // The substring keeps everything from vendorApp onward, so with PRO_ADDRESS the result is
        // the property value followed by vendorAppEN/; the property therefore needs its own
        // trailing slash.
        return server == null ? address : server + address.substring(address.indexOf("vendorApp"));
    }
}
