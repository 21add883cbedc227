package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

/** Stand-in for the GDT ad SDK's native ad load callbacks. */
public interface NativeADUnifiedListener {

    void onNoAD(AdError adError);

    void onADLoaded(List<NativeUnifiedADData> list);
}
