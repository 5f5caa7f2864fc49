package com.drademex.onetouch.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionUtils {

    /**
     * The hidden AppOpsManager.OP_SYSTEM_ALERT_WINDOW, used before OPSTR_SYSTEM_ALERT_WINDOW
     * existed (API 23).
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * Whether the floating-window app op is allowed for this app. MIUI can deny it even where the
     * manifest permission is enough. When the op cannot be asked, overlays are taken as allowed,
     * as they are on stock Android below API 23.
     */
    @SuppressLint("NewApi")
    public static boolean isMiuiFloatWindowOpAllowed(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int uid = context.getApplicationInfo().uid;
        String packageName = context.getPackageName();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName)
                        == AppOpsManager.MODE_ALLOWED;
            }
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, uid, packageName)
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("PermissionUtils", "cannot check the floating-window op", e);
            return true;
        }
    }
}
