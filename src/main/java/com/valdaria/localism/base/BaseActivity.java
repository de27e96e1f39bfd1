/*
 * Base screen that, on creation, tints the status bar and checks the storage permission, then
 * reports that storage is usable through the OnRequestStorage hook. onCreate runs initWindow first
 * and checkStorgePermission second. When storage is not yet granted on Android 6.0 or later, a
 * dialog that cannot be dismissed offers two choices: requesting the permissions or closing the
 * screen. The system's answer comes back in onRequestPermissionsResult, which either finishes the
 * activity or calls the hook. Subclasses change the tint colour or turn tinting off by overriding
 * getBarTint and isBarTint.
 */
package com.valdaria.localism.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.valdaria.localism.R;
import com.valdaria.localism.widget.BarTintManager;
import com.valdaria.localism.widget.DeDailog;

/**
 * activity 基类
 */

public class BaseActivity extends FragmentActivity {

    /**
     * Created only when tinting is applied, so it stays null below API 19 or when isBarTint
     * returns false.
     */
    private BarTintManager mBarTintManager;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * startRequestPermission.
     */
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * All three entries are requested together, but only the first (external storage write) is
     * checked beforehand, and only the first grant result decides the outcome.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        checkStorgePermission();
    }

    private void initWindow() {
        // Translucent status bars need API 19; getBarTint is called during onCreate, so overrides
        // must not depend on state set later in the subclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isBarTint()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mBarTintManager = new BarTintManager(this);
            mBarTintManager.setStatusBarTintColor(getBarTint());
            mBarTintManager.setStatusBarTintEnabled(true);
        }

    }

    /**
     * Hook called with 1 once storage access is known to be available; the base version does
     * nothing.
     */
    protected void OnRequestStorage(int mode) {
    }

    protected int getBarTint() {
        return getResources().getColor(R.color.main_color);
    }

    protected boolean isBarTint() {
        return true;
    }

    /**
     * A button is added only when its text is non-null and non-empty, so passing null or "" leaves
     * that button off the dialog.
     */
    public void showDialog(DeDailog.Builder builder, String title, String msg, String cButtonText, DialogInterface.OnClickListener cOnClickListener
            , String cncelBtnText, DialogInterface.OnClickListener cncelOnclickListener) {

        builder.setTitle(title).setMessage(msg);

        if (cButtonText != null && !"".equalsIgnoreCase(cButtonText)) {
            builder.setPositiveButton(cButtonText, cOnClickListener);
        }

        if (cncelBtnText != null && !"".equalsIgnoreCase(cncelBtnText)) {
            builder.setNegativeButton(cncelBtnText, cncelOnclickListener);
        }
        builder.create().show();
    }

    // 检查外存读写权限
    private void checkStorgePermission() {
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23, which is why older versions skip
            // straight to OnRequestStorage(1).
            int permissionState = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) { //未授权
                showDialogTipUserRequestPermission();
            } else { //已经授权
                OnRequestStorage(1);
            }
        } else {
            OnRequestStorage(1);
        }
    }

    // 提示用户开启权限
    private void showDialogTipUserRequestPermission() {
        // setCancelable(false) forces a choice: the positive button asks the system for the
        // permissions, and the negative one closes the screen.
        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("方言掌上通需要获取存储空间存储信息；否则，您将无法正常使用")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();

    }

    // 开始提交请求权限
    private void startRequestPermission() {
        // The result arrives asynchronously in onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    // 用户权限 申请 的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // Only the first grant result is read; a denial, or an empty array from a cancelled
            // request, finishes the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 如果请求被取消（用户未授权），结果数组为空。
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                    OnRequestStorage(1);
                }
            }
        }
    }
}
