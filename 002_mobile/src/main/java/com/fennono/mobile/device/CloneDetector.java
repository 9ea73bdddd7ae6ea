/*
 * Reports "1" when the app seems to run inside a multi-instance or virtual container, else "0".
 * detect combines two checks: whether the package manager lists this app's own package name more
 * than once, and whether the files directory path contains any keyword from a fixed list. Both
 * checks give false on a null context, and the package check also gives false on any exception.
 */
package com.fennono.mobile.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class CloneDetector {

    // 多开/虚拟环境常见的包名或路径关键字
    private static String[] clonePackages = new String[]{
            "com.bly.dkplat",
            "dkplugin",
            "com.lbe.parallel",
            "com.excelliance.dualaid",
            "com.lody.virtual",
            "com.qihoo.magic",
            "com.bfire.da.nui",
            "999", "virtual", "gameplugins"
    };

    public static String detect(Context context) {
        // hasDuplicatePackage runs first, and the path check runs only when no duplicate was
        // found.
        return (hasDuplicatePackage(context) || hasCloneDataDir(context)) ? "1" : "0";
    }

    private static boolean hasCloneDataDir(Context context) {
        if (context == null || context.getFilesDir() == null) {
            return false;
        }
        String dataDir = context.getFilesDir().getPath();
        for (String packageName : clonePackages) {
            if (dataDir.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDuplicatePackage(Context context) {
        if (context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int count = 0;
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                // A single ordinary install gives a count of exactly one, so only a repeated
                // listing of this package name counts.
                if (packageName.equals(packageInfo.packageName)) {
                    count++;
                }
            }
            return count > 1;
        } catch (Exception e) {
            return false;
        }
    }
}
