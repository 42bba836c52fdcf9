/*
 * Activity lifecycle plumbing: on create it records itself as the current activity in AppConfig,
 * starts analytics and push, and registers on the event bus; onDestroy undoes the AppConfig and
 * event-bus steps. It also holds back the empty onRequiredPermissionsForLaunchReady hook until
 * storage, phone-state and camera permissions are granted. onCreate checks the permissions,
 * requestRequiredPermissionsForLaunchImpl either asks the system or shows a dialog first, and
 * onRequestPermissionsResult calls that request method again until nothing is denied. Below API 23
 * nothing is asked, and onCreate calls the hook directly.
 */
package com.cyvolio.deepvoice.config;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.dialog.RequiredPermissionDialog;
import com.cyvolio.deepvoice.event.BaseEvent;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.SettingUtil;

import java.util.ArrayList;

public class AiActivity extends FragmentActivity {

    /**
     * Marks the system results of this launch flow; onRequestPermissionsResult ignores results
     * with any other code.
     */
    public static final int REQUESTCODE_REQUIRED_PERMISSIONS_FOR_LAUNCH = 80000;
    /**
     * Dialog on screen for this flow, or null; each confirm handler clears it.
     */
    RequiredPermissionDialog mRequiredPermissionDialog = null;

    /**
     * Number of launch-permission results received so far. While it is 0 and no rationale is due,
     * the system is asked directly; after that the same case shows the dialog leading to settings.
     */
    private int mRequiredPermissionsRequestRef = 0;
    /**
     * True between a requestPermissions call and its result, so the direct path never sends a
     * second request while one is pending.
     */
    private boolean mRequiredPermissionsRequestFlag = false;
    public class DefaultEvent extends BaseEvent {

    }

    /**
     * 初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        AppConfig.setCurActivity(this);

        // The request is asynchronous; onCreate keeps going, and readiness is reported later
        // through onRequiredPermissionsForLaunchReady. With nothing missing it is reported at once.
        if (0 != checkRequiredPermissionsForLaunch(this)) {
            // 依赖缺失, 弹出对话框, 要求用户授予权限
            requestRequiredPermissionsForLaunch();
        } else {
            onRequiredPermissionsForLaunchReady();
        }

        // Matched by onActivityDestroy in onDestroy.
        AppConfig.getContext().onActivityCreate(this);

        EventBusUtil.resgisterEventBus(this);

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on resume because onCreate runs only once; coming back from another activity
        // makes this one current again.
        AppConfig.setCurActivity(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppConfig.getContext().onActivityDestroy(this);
        EventBusUtil.unResgisterEventBus(this);

    }

    public void onEventMainThread(DefaultEvent event) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUESTCODE_REQUIRED_PERMISSIONS_FOR_LAUNCH == requestCode) {
            // The pending request is over, and the result count rises, so from now on a permission
            // with no rationale due goes to the settings dialog.
            mRequiredPermissionsRequestFlag = false;
            mRequiredPermissionsRequestRef += 1;
            int grantPermissions = 0;

            // One denied entry marks the whole result as -1. An empty grantResults leaves the
            // value at 0, so the hook runs without a further check.
            if (grantResults.length > 0) {
                for (int gr : grantResults) {

                    //授权失败
                    if (gr == PackageManager.PERMISSION_DENIED) {
                        grantPermissions = -1;
                    }
                }
            }

            if (-1 == grantPermissions) {
                // Re-reads what is still denied: with something missing on API 23 or higher it
                // opens a dialog or requests again and returns -1; otherwise it returns 0 and the
                // hook runs.
                grantPermissions = requestRequiredPermissionsForLaunch();//请求权限,并显示对话框
            }

            //判断是否所有权限申请成功
            if (0 == grantPermissions) {
                onRequiredPermissionsForLaunchReady();
            }
        }
    }

    public static int checkRequiredPermissionsForLaunch(Context context) {
        return LaunchPermissionsManager.checkRequiredPermissionsForLaunch(context);
    }

    public int requestRequiredPermissionsForLaunch() {
        return requestRequiredPermissionsForLaunchImpl();
    }

    /**
     * Returns -1 on API 23 or higher while a required permission is denied, else 0, whatever UI it
     * opens. If a rationale is due, an explaining dialog is shown. If none is due and no result
     * has come back yet, the system is asked directly. If none is due after a result, a dialog
     * leads to settings. Trace: on first launch all three are denied and none has been asked, so
     * no rationale is due; the count is 0 and the system dialog opens.
     */
    protected int requestRequiredPermissionsForLaunchImpl() {
        int grantPermissions = 0;

        // Only a dialog that is still showing is dismissed and dropped, so dialogs do not stack.
        if (mRequiredPermissionDialog != null) {
            if (mRequiredPermissionDialog.isShowing()) {
                mRequiredPermissionDialog.dismiss();
                mRequiredPermissionDialog = null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查依赖权限, 返回缺失权限
            final ArrayList<String> deniedPermissionArray = LaunchPermissionsManager.getDeniedPermissionsForLaunch(this);

            if (null != deniedPermissionArray && !deniedPermissionArray.isEmpty()) {
                // Counts permissions for which the system asks for an explanation, which holds
                // after a refusal without "don't ask again".
                int deniedPermissionsCount = 0;//记录需要说明理由的缺失权限个数
                grantPermissions = -1;
                // Final array, so the confirm handlers can still pass it to requestPermissions
                // after this method returns.
                final String[] permissions = deniedPermissionArray.toArray(new String[deniedPermissionArray.size()]);
                for (String permission : permissions) {
                    //之前被拒绝过, 需要说明理由
                    if (shouldShowRequestPermissionRationale(permission)) {
                        deniedPermissionsCount += 1;
                    }
                }

                //是否弹出过对话框
                if (deniedPermissionsCount > 0) {
                    //弹出列举对话框
                    mRequiredPermissionDialog = new RequiredPermissionDialog(this, new RequiredPermissionDialog.Callback() {
                        // The dialog cannot be cancelled and has no cancel button, so confirm is
                        // the only way on. Only two rows are toggled, storage and phone state; a
                        // denied camera permission shows neither.
                        @Override
                        public void onConfigUI(RequiredPermissionDialog dlg, View contentView) {
                            dlg.setCancelable(false);
                            dlg.setCancelButtonHidden(true);

                            View dlgItem1 = contentView.findViewById(R.id.dlg_item_1);
                            if (null != dlgItem1) {
                                dlgItem1.setVisibility(deniedPermissionArray.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? View.VISIBLE : View.GONE);
                            }
                            View dlgItem2 = contentView.findViewById(R.id.dlg_item_2);
                            if (dlgItem2 != null) {
                                dlgItem2.setVisibility(deniedPermissionArray.contains(Manifest.permission.READ_PHONE_STATE) ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    mRequiredPermissionDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the dialog, clears the field and asks the system for the same
                            // denied set, marking the request pending.
                            dialog.dismiss();
                            mRequiredPermissionDialog = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mRequiredPermissionsRequestFlag = true;
                                requestPermissions(permissions, REQUESTCODE_REQUIRED_PERMISSIONS_FOR_LAUNCH);//请求权限
                            }
                        }
                    });
                    mRequiredPermissionDialog.show();//显示对话框
                } else {
                    //没点过不在提示
                    if (0 == mRequiredPermissionsRequestRef) {
                        // First pass, before any result: the system is asked with no dialog unless
                        // a request is already pending.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!mRequiredPermissionsRequestFlag) {
                                mRequiredPermissionsRequestFlag = true;
                                requestPermissions(permissions, REQUESTCODE_REQUIRED_PERMISSIONS_FOR_LAUNCH);
                            }
                        }
                    } else {
                        //点过不在提示, 弹出引导框
                        mRequiredPermissionDialog = new RequiredPermissionDialog(this, new RequiredPermissionDialog.Callback() {
                            @Override
                            public void onConfigUI(RequiredPermissionDialog dlg, View contentView) {
                                dlg.setCancelable(false);
                                dlg.setCancelButtonHidden(true);
                                // Same rows as the explaining dialog, but the confirm button leads
                                // to settings.
                                dlg.setConfirmButtonText("去设置");

                                View dlgItem1 = contentView.findViewById(R.id.dlg_item_1);
                                if (null != dlgItem1) {
                                    dlgItem1.setVisibility(deniedPermissionArray.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? View.VISIBLE : View.GONE);
                                }
                                View dlgItem2 = contentView.findViewById(R.id.dlg_item_2);
                                if (dlgItem2 != null) {
                                    dlgItem2.setVisibility(deniedPermissionArray.contains(Manifest.permission.READ_PHONE_STATE) ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                        mRequiredPermissionDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mRequiredPermissionDialog = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    mRequiredPermissionsRequestFlag = true;
                                    // The system request is sent as well as opening the app's
                                    // details settings, so a result still reaches
                                    // onRequestPermissionsResult and the check runs again.
                                    requestPermissions(permissions, REQUESTCODE_REQUIRED_PERMISSIONS_FOR_LAUNCH);
                                }
                                SettingUtil.startSelfDetailsSettings(AiActivity.this);
                            }
                        });
                        mRequiredPermissionDialog.show();
                    }
                }
            }

        }
        return grantPermissions;
    }

    /***
     * 权限检查完成启动app
     */
    public void onRequiredPermissionsForLaunchReady() {

    }

    /**
     * Both helpers read the current grant state on each call and store nothing.
     */
    static class LaunchPermissionsManager {

        /**
         * Launch permissions; the dialogs have rows for the first two only.
         */
        static final String[] sRequiredPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA
        };

        /**
         * Returns -1 at the first denied permission and 0 when all are granted; below API 23 it
         * always returns 0, since permissions are granted at install there.
         */
        public static int checkRequiredPermissionsForLaunch(Context context) {
            int ret = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permissionName : sRequiredPermissions) {
                    int permissionResult = context.checkSelfPermission(permissionName);
                    if (PackageManager.PERMISSION_DENIED == permissionResult) {
                        ret = -1;
                        break;
                    }
                }
            }
            return ret;
        }

        /**
         * Never null; keeps list order and is empty below API 23. Example: storage granted, phone
         * state and camera denied gives [READ_PHONE_STATE, CAMERA], which shows only the second
         * dialog row.
         */
        public static ArrayList<String> getDeniedPermissionsForLaunch(Context context) {
            ArrayList<String> ret = new ArrayList<String>(2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permissionName : sRequiredPermissions) {
                    int permissionResult = context.checkSelfPermission(permissionName);
                    if (PackageManager.PERMISSION_DENIED == permissionResult) {
                        ret.add(permissionName);
                    }
                }
            }
            return ret;
        }
    }
}
