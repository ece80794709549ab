package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
    /**
     * True when the package manager knows the package, that is, the app is installed.
     */
    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
