/*
 * Gates the launch of UnityPlayerActivity behind a runtime check for the phone-state and
 * external-storage write permissions. onCreate either checks right away or, for the "bili"
 * channel, shows a layout and checks after 2 seconds. Below API 23 it skips the check.
 * CheckAndRequestPermissions either proceeds or asks for both permissions, and the system's answer
 * comes back through onRequestPermissionsResult. Every path ends in GoNextActivity, so a denial
 * never blocks the game.
 */
package renveren.cn.android.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.shijun.android.Port.R;

public class RequestPermissions extends Activity {

    /**
     * The request code ties the answer in onRequestPermissionsResult to the request made here;
     * results carrying any other code are ignored.
     */
    private static int REQ_PERMISSION_CODE = 1001;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // 当前渠道名称
    private String ChannelName = "TapTap";

    @Override
    protected void onCreate(Bundle BilibiliBundle)
    {
        super.onCreate(BilibiliBundle);

        // 如果是B服
        if (ChannelName == "bili") {
            // 设置布局
            setContentView(R.layout.activity_request);
            // 添加延迟
            Handler handler = new Handler();
            // The Handler is created on the main thread, so the runnable runs there after 2000 ms,
            // which lets the layout show before the permission dialog appears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 版本判断。当手机系统大于等于 23 时，才有必要去判断权限是否获取
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 检查所有权限是否已经授权
                        CheckAndRequestPermissions();
                    } else {
                        //开始下一个页面
                        GoNextActivity();
                    }
                }
            }, 2000);
        } else {
            // 版本判断。当手机系统大于等于 23 时，才有必要去判断权限是否获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检查所有权限是否已经授权
                CheckAndRequestPermissions();
            } else {
                //开始下一个页面
                GoNextActivity();
            }
        }
    }

    // 检查并请求权限
    private void CheckAndRequestPermissions() {
        // 检查应用是否已对全部权限进行了授权
        if (HasPermission(Manifest.permission.READ_PHONE_STATE)
                && HasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //开始下一个页面
            GoNextActivity();
        } else {
            // 请求所有权限
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            // Rechecks the live permission state instead of reading grantResults, so the outcome
            // is the same however the dialog was answered.
            if (HasPermission(Manifest.permission.READ_PHONE_STATE)
                    && HasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				GoNextActivity();
            } else {
				//提示部分权限没开.
				Toast.makeText(this,"部分权限未开启游戏无法正常启动",Toast.LENGTH_SHORT).show();
                // Proceeds even when a permission is denied; the toast is the only effect of
                // refusal.
                GoNextActivity();
            }
        }
    }

    private boolean HasPermission(String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void GoNextActivity() {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so pressing back in the Unity
        // activity does not return here.
        this.finish();
    }
}
