/*
 * Stand-in for the push core SDK (a vendor service that can't be had here): it only answers the app key
 * that the manifest's JPUSH_APPKEY meta-data gives.
 */
package cn.jiguang.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class JCoreInterface {

    private static String appKey;

    private JCoreInterface() {
    }

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
    }

    public static String getAppKey() {
        return appKey;
    }
}
