/*
 * Requests a fixed list of seven runtime permissions, either one at a time, where the request code
 * is that permission's index in requestPermissions, or all outstanding ones together under
 * CODE_MULTI_PERMISSION. The Activity must forward onRequestPermissionsResult to
 * requestPermissionsResult, which routes by request code. It calls
 * PermissionGrant.onPermissionGranted on success, or on denial shows a dialog that opens the app's
 * settings page. Permissions already granted skip the system request and call the callback at
 * once. Permissions for which the system wants a rationale are handled apart from those asked for
 * the first time or denied for good.
 */
package com.midalor.androidversion.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {


    private static final String TAG = "PermissionUtils";


    public final static String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public final static String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public final static String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"; // 表示读取电话状态以及识别本机号码
    /**
     * 定位权限为一组权限
     */
    public final static String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";//使用精确的定位权限
    public final static String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";//使用模糊的定位权限
    public final static String PERMISSION_CAMERA = "android.permission.CAMERA";//使用相机的权限
    public final static String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";//拨打电话的权限

    /**
     * 100 lies outside the index range 0 to 6 of requestPermissions, so requestPermissionsResult
     * can tell a batch result from a single one.
     */
    public final static int CODE_MULTI_PERMISSION = 100;

    /**
     * Order matters: a single request's code is its index here, so code 3 asks for
     * ACCESS_FINE_LOCATION and code 5 for CAMERA.
     */
    private static final String[] requestPermissions = {
            PERMISSION_READ_EXTERNAL_STORAGE,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
            PERMISSION_READ_PHONE_STATE,
            PERMISSION_ACCESS_FINE_LOCATION,
            PERMISSION_ACCESS_COARSE_LOCATION,
            PERMISSION_CAMERA,
            PERMISSION_CALL_PHONE
    };


    /**
     * Does nothing for a null activity or a code outside 0 to 6. If the permission is already
     * granted, the callback runs at once with the same code and no system request is made.
     */
    public static void requestPermission(Activity context, int requestCode, PermissionGrant mPermissionGrant) {
        if (context == null) {
            return;
        }
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            return;
        }

        String requestPermission = requestPermissions[requestCode];
        int checkSelfPermission;
        // A RuntimeException from the check shows a short toast and stops without any request or
        // callback.
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(context, requestPermission);
        } catch (RuntimeException e) {
            Toast.makeText(context, "\u8bf7\u5141\u8bb8\u8fd9\u4e2a\u6743\u9650", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            // With a rationale due, the system request is sent only after the user confirms the
            // dialog; cancelling sends nothing, so no result arrives.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, requestPermission)) {
                // 如果被弹拒绝申请框过一次或更多，将会返回true
                shouldShowRationale(context, requestCode, requestPermission);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{requestPermission}, requestCode);
            }
        } else {
            mPermissionGrant.onPermissionGranted(requestCode);
        }
    }

    /**
     * 权限申请结果
     *
     * @param permissions   申请的权限
     * @param grantResults  申请权限申请的结果
     * @param mPermissionGrant   申请权限回调中的实现方法
     */
    private static void requestMultiResult(Activity context, String[] permissions, int[] grantResults, PermissionGrant mPermissionGrant) {
        // One denied entry is enough to route to the settings dialog; the callback gets
        // CODE_MULTI_PERMISSION only when every result was granted.
        if (context == null) {
            return;
        }
        Map<String, Integer> perms = new HashMap<String, Integer>();
        ArrayList<String> notGranted = new ArrayList<String>();
        // permissions and grantResults are read in parallel and must have equal length. An empty
        // result, such as from a cancelled request, is treated as a cancellation and returns
        // without a callback.
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }


        if (notGranted.size() == 0) {
            mPermissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            //存在未授权的权限
            String message = "\u8bf7\u8bbe\u7f6e\u8be5\u8f6f\u4ef6\u7684\u4f7f\u7528\u6743\u9650,\u5426\u5219\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c!";
            openSettingActivity(context, message);
        }
    }


    /**
     * 申请全部未授权的权限
     */
    public static void requestMultiPermissions(Activity context, PermissionGrant grant) {
        // grantedPermission holds not-granted permissions that need no rationale (never asked, or
        // denied with "don't ask again"), while noGrantedPermission2 holds those that want one. If
        // both are non-empty, only the first group is requested and the second waits for a later
        // call. A null from either pass means a check threw, and nothing is requested. Both empty
        // means everything is granted and the callback runs at once.
        List<String> grantedPermission = getNoGrantedPermission(context, false);
        List<String> noGrantedPermission2 = getNoGrantedPermission(context, true);
        if (grantedPermission == null || noGrantedPermission2 == null) {
            return;
        }
        if (grantedPermission.size() > 0) {
            ActivityCompat.requestPermissions(context, grantedPermission.toArray(new String[grantedPermission.size()]), CODE_MULTI_PERMISSION);
        } else if (noGrantedPermission2.size() > 0) {
            ActivityCompat.requestPermissions(context, noGrantedPermission2.toArray(new String[noGrantedPermission2.size()]), CODE_MULTI_PERMISSION);
        } else {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 需要向用户说明权限用途时调用
     */
    private static void shouldShowRationale(final Activity context, final int requestCode, final String requestPermission) {
        // Confirming sends the single-permission request with the original code, so its result
        // comes back through requestPermissionsResult.
        String message = "Rationale: \u6ca1\u6709\u6b64\u6743\u9650\uff0c\u65e0\u6cd5\u5f00\u542f\u8fd9\u4e2a\u529f\u80fd\uff0c\u8bf7\u5f00\u542f\u6743\u9650";

        showMessageOKCancel(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(context, new String[]{requestPermission}, requestCode);
            }
        });
    }

    /**
     * 该方法作用在于弹出一个对话框
     */
    private static void showMessageOKCancel(final Activity context, String message, DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so it only dismisses the dialog and no follow-up
        // happens.
        new AlertDialog.Builder(context)
                .setTitle("\u6e29\u99a8\u63d0\u793a:")
                .setMessage(message)
                .setPositiveButton("\u786e\u5b9a", okListener)
                .setNegativeButton("\u53d6\u6d88", null)
                .create()
                .show();
    }

    /**
     * 权限申请结果
     *
     * @param requestCode   对应权限申请的请求码
     * @param grantResults  申请权限申请的结果
     * @param mPermissionGrant   申请权限回调中的实现方法
     */
    public static void requestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions,
                                                @NonNull int[] grantResults, PermissionGrant mPermissionGrant) {
        // A code other than 100 must be a valid index. A single request counts as granted only
        // when exactly one result came back and it is granted, so an empty result opens the
        // settings dialog here, while a batch with an empty result returns silently.
        if (context == null) {
            return;
        }
        if (requestCode == CODE_MULTI_PERMISSION) {
            requestMultiResult(context, permissions, grantResults, mPermissionGrant);
        } else {
            if (requestCode < 0 || requestCode >= requestPermissions.length) {
                Toast.makeText(context, "\u65e0\u6548\u8bf7\u6c42:" + requestCode, Toast.LENGTH_SHORT).show();
                return;
            }

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGrant.onPermissionGranted(requestCode);
            } else {
                openSettingActivity(context, "\u8bf7\u5f00\u542f\u6743\u9650\uff0c\u5426\u5219\u5e94\u7528\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c");
            }
        }
    }

    /**
     * Receives either a requestPermissions index or CODE_MULTI_PERMISSION, both from the first
     * request and from its result.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * 具体的做法就是点开自己的应用信息，然后在这里打开权限设置，接着在权限设置菜单中打开每一个权限
     */
    private static void openSettingActivity(final Activity context, String message) {
        // Confirming opens the system app-details page for this package through a "package:" URI,
        // where the user can grant permissions by hand; nothing reports back to this class
        // afterwards.
        showMessageOKCancel(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 返回未授权的权限
     *
     * @param withRationale 是否展示过
     * @return 未授权的权限
     */
    public static ArrayList<String> getNoGrantedPermission(Activity context, boolean withRationale) {

        // Returns, in requestPermissions order, the not-granted permissions whose rationale flag
        // equals withRationale; CAMERA denied once (rationale true) appears only when
        // withRationale is true. If any check throws, it shows a toast and returns null, not a
        // partial list.
        ArrayList<String> noGrantedPermission = new ArrayList<String>();
        int checkSelfPermission;
        for (String requestPermission : requestPermissions) {
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(context, requestPermission);
            } catch (RuntimeException e) {
                Toast.makeText(context, "\u8bf7\u5f00\u542f\u6743\u9650", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, requestPermission)) {
                    if (withRationale) {
                        noGrantedPermission.add(requestPermission);
                    }
                } else {
                    if (!withRationale) {
                        noGrantedPermission.add(requestPermission);
                    }
                }
            }
        }
        return noGrantedPermission;
    }

}
