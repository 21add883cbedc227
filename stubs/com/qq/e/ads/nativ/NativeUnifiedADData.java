/*
 * bindAdToView ignores context, container and logo params and posts onADExposed at once, unlike
 * the SDK, which places its ad logo and reports exposure once the ad is seen.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Stand-in for one GDT native ad: its title, description and icon URL; once bound, its clickable
 * views report clicks and the ad reports its exposure to the event listener.
 */
public class NativeUnifiedADData {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String title;
    private final String desc;
    private final String iconUrl;
    private NativeADEventListener listener;

    public NativeUnifiedADData(String title, String desc, String iconUrl) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void bindAdToView(Context context, NativeAdContainer container,
            FrameLayout.LayoutParams adLogoParams, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADExposed();
                }
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
