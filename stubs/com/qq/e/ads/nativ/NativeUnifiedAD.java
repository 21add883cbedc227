/*
 * Answers loadData from AdInventory and ignores context and appId, unlike the SDK, which fetches
 * ads over the network.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.AdInventory;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the GDT native ad loader: answers with the inventory's ads for its position. */
public class NativeUnifiedAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String[]> ads = AdInventory.get(posId);
                if (ads.isEmpty()) {
                    listener.onNoAD(new AdError(1, "no ad for position " + posId));
                    return;
                }
                List<NativeUnifiedADData> list = new ArrayList<>();
                for (String[] ad : ads.subList(0, Math.min(count, ads.size()))) {
                    list.add(new NativeUnifiedADData(ad[0], ad[1], ad[2]));
                }
                listener.onADLoaded(list);
            }
        });
    }
}
