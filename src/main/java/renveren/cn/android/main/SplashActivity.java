/*
 * Shows a full-screen splash ad from the com.qq.e ads SDK and hands control back to its caller
 * when the ad ends or fails to load. onCreate builds the SplashAD with this activity as its
 * listener. The callbacks update a countdown on the skip view and, on dismissal or when there is
 * no ad, finish with a result. The canJump flag, shared by next, onPause and onResume, keeps the
 * activity from finishing while it is in the background.
 */
package renveren.cn.android.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.gdttbsad_v1.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashActivity extends Activity implements SplashADListener {

    private SplashAD splashAD;
    private ViewGroup container;
    private TextView skipView;
    /**
     * False while paused. It becomes true on resume, or when a dismissal arrives while paused, so
     * the next call to next finishes the activity.
     */
    private boolean canJump = false;
    private String SKIP_TEXT = "点击跳过 %d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
        container = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);

        //广告请求时间
        int fetchDelay = 0;
        ShowSplashAD(this, container, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, fetchDelay);
    }

    // 展示开屏广告
    private void ShowSplashAD(Activity activity, ViewGroup container, View skipContainer, final String appId, final String posId, SplashADListener adListener, int fetchDelay) {
        splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(container);
    }

    // ---------- splashADListener Fun In -----------
    @Override
    public void onADPresent() {
        Log.w("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADClicked() {
        Log.w("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADExposure() {
        Log.w("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        // 广告加载成功回调
        Log.w("AD_DEMO", "SplashADLoaded");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.w("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Converts the remaining time to whole seconds, rounding to the nearest: 4600 ms gives 4.6
        // and shows 5.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        Log.w("AD_DEMO", "SplashADDismissed");
        next();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.w("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
        // With no ad to wait for, it finishes at once and skips the canJump handshake.
        GoNextActivity();
    }
    // ---------- splashADListener Fun Out ----------

    private void next() {
        // A dismissal that arrives while the user is away only sets canJump. onResume then sees
        // true and calls next again, which finishes the activity.
        if (canJump) {
	        GoNextActivity();
        } else {
            canJump = true;
        }
    }

    private void GoNextActivity(){
		//切换到下一个页面
		Intent intent = getIntent();
		intent.putExtra("result", "splashFinish");
		// Sends result code 2 and the "splashFinish" extra, on the intent this activity was
		// launched with, to a caller that started it for a result.
		setResult(2, intent);
		this.finish();
	}

	@Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
	        next();
        }
        // Marks the activity as in the foreground, so a later dismissal finishes it straight away.
        canJump = true;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Returning true consumes the key, so back does not close the splash.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
