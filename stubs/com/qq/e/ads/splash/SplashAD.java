/*
 * Ignores appId and fetchDelay and shows the first inventory ad's title with a 5 s countdown,
 * unlike the SDK, which fetches the ad over the network and gives up after fetchDelay.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.AdInventory;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Stand-in for the GDT splash ad: shows the title of the inventory's first ad for its position for
 * 5 s, ticking each second, and is dismissed at the end or by a tap on the skip view.
 */
public class SplashAD {

    private static final long SHOW_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private long millisLeft = SHOW_MILLIS;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String[]> ads = AdInventory.get(posId);
                if (ads.isEmpty()) {
                    listener.onNoAD(new AdError(1, "no ad for position " + posId));
                    return;
                }
                TextView title = new TextView(activity);
                title.setText(ads.get(0)[0]);
                container.addView(title);
                listener.onADLoaded(SystemClock.elapsedRealtime() + SHOW_MILLIS);
                listener.onADPresent();
                listener.onADExposure();
                skipContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                tick.run();
            }
        });
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (millisLeft <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(millisLeft);
            millisLeft -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    private void dismiss() {
        handler.removeCallbacks(tick);
        skipContainer.setOnClickListener(null);
        listener.onADDismissed();
    }
}
