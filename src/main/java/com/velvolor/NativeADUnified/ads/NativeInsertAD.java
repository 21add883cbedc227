/*
 * Shows an interstitial-style native ad filling a caller-supplied container: a background view and
 * one image view, both full size, with the ad's icon image downloaded into the image view.
 * ShowInsert creates a new instance whose constructor stores the activity, container and ids,
 * clears the previous ad and views, rebuilds them and requests one ad. When the ad arrives, initAd
 * starts the image download and binds the ad with the background as its clickable view. The
 * container, ad data and image view are static and shared by all instances, while the ad manager
 * and background belong to each one. Once SetResh is called, refreshHandler ticks each second and
 * reloads through ShowInsert as its countdown runs out.
 */
package com.velvolor.NativeADUnified.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.example.gdttbsad_v1.R;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NativeInsertAD extends Activity {

	private Activity mActivity;
	private String app_id;
	private String insert_id;
	private String TAG = "NativeInsertAD";
	/**
	 * Starts at 0, so the first refresh tick reloads at once.
	 */
	private int times = 0;
	public static NativeUnifiedADData mAdData;
	public static NativeAdContainer mContainer; // 广告容器
	private NativeUnifiedAD mAdManager;
	public static URL myFileUrl = null;
	public static Bitmap bitmap;
	public static String mUrl;
	private AQuery mAQuery;
	public static ImageView image;
	private ImageView adBackground;
	/**
	 * Replaced on each ShowInsert; earlier instances are not stopped.
	 */
	private static volatile NativeInsertAD instance = null;

	// 获取插屏实例
	public static NativeInsertAD getInstance() {
		return instance;

	}

	// 图片下载完成后在主线程显示
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Writes to the current static image view, the one built by the newest load.
				image.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	public static void ShowInsert(Activity activity, NativeAdContainer container, String appid,
			String insertid) {
		instance = new NativeInsertAD(activity, container, appid, insertid);
	}

	/**
	 * Private: new instances come only from ShowInsert.
	 */
	private NativeInsertAD(Activity activity, NativeAdContainer container, String appid,
			String insertid) {
		mActivity = activity;
		mContainer = container;
		app_id = appid;
		insert_id = insertid;
		NativeInsertLoad();
	}

	public void NativeInsertLoad() {
		if (mAdData != null) {
			mAdData.destroy(); 
		}
		if (mContainer != null) {
			mContainer.removeAllViews();
		}
		GDTTBSInsert();
        NativeADUnifiedListener listener = new NativeADUnifiedListener() {

            @Override
            public void onNoAD(AdError adError) {
            	Log.d(TAG,"onNoAD ErrorCode:"+adError.getErrorCode()+""+"ErrorMsg:"+adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Each instance keeps its own background, and a later load removes the container's
                // views, so an earlier instance's background has no parent and its result is
                // dropped.
                if (adBackground.getParent() != mContainer) {
                    return; // a later load has removed this one's views
                }
                mAdData = list.get(0);
                initAd(mAdData);
            }
        };
        mAdManager = new NativeUnifiedAD(mActivity, app_id, insert_id, listener);
        mAdManager.loadData(1);
	}

	private void GDTTBSInsert() {
		// Both views fill the container; the image is added after the background, so it draws on
		// top.
		FrameLayout.LayoutParams backgroundLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		backgroundLP.gravity = Gravity.CENTER;
		
		adBackground = new ImageView(mActivity);
		try {
			adBackground.setBackgroundResource(R.drawable.ad_insert_bg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mContainer.addView(adBackground,backgroundLP);
		
		FrameLayout.LayoutParams iconLPimg = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		iconLPimg.gravity = Gravity.CENTER;

		image = new ImageView(mActivity);
		image.setId(1);
		mContainer.addView(image, iconLPimg);
		mAQuery = new AQuery(mContainer);
	}

	private void initAd(NativeUnifiedADData ad) {
		// 1. 渲染UI
		renderAdUi(ad);
		// Only the background is registered for clicks.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(adBackground);
		// 2. 绑定广告到容器
		ad.bindAdToView(mActivity, mContainer, null, clickableViews);
		ad.setNativeAdEventListener(new NativeADEventListener() {

			@Override
			public void onADExposed() {
				Log.d(TAG, "onADExposed: ");
			}

			@Override
			public void onADClicked() {
				Log.d(TAG, "onADClicked: ");
			}

			@Override
			public void onADError(AdError error) {
				Log.d(TAG, "onADError ErrorCode:" + error.getErrorCode() + ""
						+ "ErrorMsg:" + error.getErrorMsg());
			}

			@Override
			public void onADStatusChanged() {
				Log.d(TAG, "onADStatusChanged: ");
			}
		});
	}

	private void renderAdUi(NativeUnifiedADData ad) {
		// No text is shown, only the downloaded image.
		GetHttpBitmap(ad.getIconUrl());
	}
    
    //下载图片
	public static void GetHttpBitmap(String url){
    	// The worker thread reads this static field when it runs, not the argument.
    	mUrl = url;
		new Thread(new Runnable() { 
			public void run() {
				try {
					myFileUrl = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setConnectTimeout(10000);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// A null result from undecodable data is still posted, which clears the image.
					bitmap = BitmapFactory.decodeStream(is);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = bitmap;
					handler.sendMessage(message);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }

	
	//定时器 刷新广告
	Handler refreshHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick schedules the next one before deciding whether to reload, so the loop
			// keeps running once started.
			SetResh();
			// Counting from times 0: the first tick reloads and sets 30, the next 30 ticks count
			// down to 0, and the one after reloads, so reloads come every 31 ticks, about 31
			// seconds.
			if (times == 0) {
				times = 30;
				// Both orientations make the same call.
				if (isScreenOriatationPortrait(mActivity)) {
					// The new instance's own refreshHandler is not started here; this instance's
					// handler keeps ticking.
					ShowInsert(mActivity, mContainer, app_id, insert_id);
				}else {
					ShowInsert(mActivity, mContainer,app_id, insert_id);
				}
			}else {
				times--;
			}
		}
	};

	public void SetResh() {
		Message msg = Message.obtain();
		// An empty message delayed by 1000 ms, one tick per second.
		refreshHandler.sendMessageDelayed(msg, 1000);
		
	}
	
	//判断竖屏
	public static boolean isScreenOriatationPortrait(Context context) {  
		// Reads the orientation from the context's current resource configuration.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;  
	} 

}
