/*
 * Looks for signs of the Xposed or Substrate hooking frameworks and reports "1" or "0". detect
 * checks two sources in turn: the package names of installed applications, then the .so and .jar
 * files mapped into this process as listed in /proc/<pid>/maps. hasHookInStack is a separate
 * public check that inspects the current call stack instead.
 */
package com.fennono.mobile.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 检测hook框架
 */
public class HookDetector {

    private static boolean hasHookPackage(Context context) {
        // Every installed application is scanned. A package name containing "xposed.installer", or
        // one equal to the Substrate package, counts as a hook.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // 检测Xposed框架
            if (packageInfo.packageName.contains("xposed.installer")) {
                return true;
            }
            // 检测Substrate框架
            if ("com.saurik.substrate".equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasHookLibrary() {
        try {
            Set<String> libraries = new HashSet<>();
            String mapsPath = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(mapsPath));
            String line;
            while ((line = reader.readLine()) != null) {
                // In a maps line the mapped file path follows the last space, so the text after it
                // is kept. A line ending in "/system/framework/XposedBridge.jar" adds that path.
                // The set drops repeated mappings of the same file.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }
            reader.close();
            for (String library : libraries) {
                // 检测Substrate框架
                if (library.contains("com.saurik.substrate")) {
                    // Matching uses contains on the full path, so the package name or jar name may
                    // appear anywhere in it.
                    return true;
                }
                // 检测Xposed框架
                if (library.contains("XposedBridge.jar")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure to open or read the maps file is reported as no hook.
            return false;
        }
    }

    public static boolean hasHookInStack() {
        try {
            // The exception is thrown and caught at once only to get a stack trace of the current
            // call chain.
            throw new Exception("findhook");
        } catch (Exception e) {
            int zygoteCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if ("com.android.internal.os.ZygoteInit".equals(stackTraceElement.getClassName())) {
                    zygoteCount++;
                    // Two ZygoteInit frames in one stack count as a hook, and the loop returns as
                    // soon as the second frame is seen.
                    if (zygoteCount == 2) {
                        return true;
                    }
                }
                // 检测Substrate框架的堆栈信息
                if ("com.saurik.substrate.MS$2".equals(stackTraceElement.getClassName()) && "invoked".equals(stackTraceElement.getMethodName())) {
                    return true;
                }
                // 检测Xposed框架的堆栈信息
                if ("de.robv.android.xposed.XposedBridge".equals(stackTraceElement.getClassName()) && "main".equals(stackTraceElement.getMethodName())) {
                    return true;
                }
                // 检测Xposed框架的堆栈信息
                if ("de.robv.android.xposed.XposedBridge".equals(stackTraceElement.getClassName()) && "handleHookedMethod".equals(stackTraceElement.getMethodName())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static String detect(Context context) {
        boolean hasHook = hasHookPackage(context) || hasHookLibrary();
        // hasHookPackage short-circuits, so the maps file is read only when no package matched.
        return hasHook ? HOOK_YES : HOOK_NO;
    }

    private static final String HOOK_YES = "1";
    private static final String HOOK_NO = "0";

}
