/*
 * Builds a banner-style native ad inside a caller-supplied NativeAdContainer and fills it with one
 * ad from the native unified ad SDK. ShowBanner or the constructor stores the activity, container
 * and ids in static fields, then NativeBannerLoad clears any earlier ad, builds the background,
 * icon, title and description views sized from the container, and requests one ad. When the ad
 * arrives, initAd writes its texts through AQuery by view id, downloads the icon on a worker
 * thread that posts the bitmap back through the handler, and binds the ad with the background as
 * its clickable view. All state is static, so a later show replaces what an earlier one set up.
 */
package com.velvolor.NativeADUnified.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

public class NativeBannerAD extends Activity{

	public static Activity mActivity;
	public static String app_id;
	public static String banner_id;
	public static NativeUnifiedADData mAdData;//原生广告对象
	public static NativeADUnifiedListener mNativeADUnifiedListener;
	public static NativeAdContainer mContainer; // 广告容器
	public static TextView titleText, descText;
	public static ImageView iconImage;
	public static ImageView adBackground;
	public static int adWidth, adHeight; // 广告宽高
	public static NativeUnifiedAD mAdManager;
	public static String mUrl;
	public static URL myFileUrl = null;
	public static Bitmap bitmap;
	public static AQuery mAQuery;
	public static String TAG = "NativeBannerAD";
	public static int times = 30;
	/**
	 * Only the constructor sets this, so getInstance returns null if the banner was shown only
	 * through the static ShowBanner.
	 */
	private static NativeBannerAD instance = null;
	
	public static NativeBannerAD getInstance() {  
		 return instance;  
	}
	
	//图标下载完成后在主线程显示
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// GetHttpBitmap only sends what 1, with the bitmap in obj. The no-argument Handler is
			// tied to the looper of the thread that first initialises this class, so the icon is
			// set there and not on the download thread.
			if (msg.what == 1) {
				// Writes to whichever icon view is current, so after a reload the bitmap lands on
				// the newest view.
				iconImage.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

    public static void ShowBanner(Activity activity, NativeAdContainer container, String appid,String bannerid) {
    	mActivity = activity;
    	mContainer = container;
    	app_id = appid;
    	banner_id = bannerid;
        NativeBannerLoad();
	}
    
    public NativeBannerAD(Activity activity, NativeAdContainer container, String appid,String bannerid) {
    	mActivity = activity;
    	mContainer = container;
    	app_id = appid;
    	banner_id = bannerid;
    	instance = this;
    	NativeBannerLoad();
    }
    
    /**
     * The views are built first because the load callback writes into them through mAQuery. The
     * previous ad and its views go first, so that a second show does not stack them.
     */
    public static void NativeBannerLoad() {
    	// The old ad object is released before its views are removed and rebuilt below.
    	if (mAdData != null) {
    		mAdData.destroy();
    	}
    	mContainer.removeAllViews();
    	GDTTBSBanner();
		// The new listener is stored in the field before loading, so its onADLoaded can compare
		// itself with the field.
		mNativeADUnifiedListener = new NativeADUnifiedListener() {

			@Override
			public void onNoAD(AdError adError) {
				Log.d(TAG,"onNoAD ErrorCode:"+adError.getErrorCode()+""+"ErrorMsg:"+adError.getErrorMsg());
			}

			@Override
			public void onADLoaded(List<NativeUnifiedADData> list) {
				if (mNativeADUnifiedListener != this) {
					return; // a later load has replaced this one
				}
				// Only the first entry is used, matching the single ad requested by loadData(1).
				mAdData = list.get(0);
				initAd(mAdData);
			}
		};
		mAdManager = new NativeUnifiedAD(mActivity, app_id, banner_id, mNativeADUnifiedListener);
		mAdManager.loadData(1);
    }
    
    private static void GDTTBSBanner() {
        // Sizes come from the container's layout params, not its measured size, so the caller must
        // give it explicit pixel sizes before showing.
        adWidth = mContainer.getLayoutParams().width;
        adHeight = mContainer.getLayoutParams().height;
        Log.w(TAG, "获取的容器大小为：" + "Width=" + adWidth + "Height=" + adHeight);
        
        
        // 2. 创建自定义 View ，addView 进入 NativeAdContainer

        // 2.1 创建背景的 ImageView
        FrameLayout.LayoutParams backgroundLP = new FrameLayout.LayoutParams(adWidth, adHeight);
        backgroundLP.gravity = Gravity.CENTER;
        adBackground = new ImageView(mActivity);
        try {
        	adBackground.setBackgroundResource(R.drawable.ad_banner_bg);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        
        mContainer.addView(adBackground, backgroundLP);

        // 2.2 创建 icon 的 ImageView
        FrameLayout.LayoutParams iconLPimg = new FrameLayout.LayoutParams(adHeight * 2 / 3, adHeight * 2 / 3);
        iconLPimg.setMargins(adHeight / 6, 0, 0, 0);
        iconLPimg.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        iconImage = new ImageView(mActivity);
        // The ids let AQuery find views among the container's children: 2 is the description and 3
        // is the title in renderAdUi. The icon is set directly through its field.
        iconImage.setId(0); // ImageView 通过 setID 来区分
        mContainer.addView(iconImage, iconLPimg);

        // 2.3 创建标题的 TextView
        FrameLayout.LayoutParams titleLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A left margin of adHeight starts the text after the icon, which ends at five sixths of
        // the height; with 150 the icon ends at 125 and the text starts at 150.
        titleLP.setMargins(adHeight, adHeight / 6, adHeight / 6, 0);
        titleLP.gravity = Gravity.TOP;

        titleText = new TextView(mActivity); 
        // Must match mAQuery.id(3) in renderAdUi.
        titleText.setId(3);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextViewScroll(titleText);
        mContainer.addView(titleText, titleLP);

        // 2.4 创建描述的 TextView
        FrameLayout.LayoutParams descLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descLP.setMargins(adHeight, 0, adHeight / 6, adHeight / 6);
        descLP.gravity = Gravity.BOTTOM;
        descText = new TextView(mActivity);
        // Must match mAQuery.id(2) in renderAdUi.
        descText.setId(2);
        descText.setSingleLine();
        descText.setTextColor(Color.WHITE);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextViewScroll(descText);
        mContainer.addView(descText, descLP);
        times = 0;
        // Rooted at the container, so id lookups search only the views just added.
        mAQuery = new AQuery(mContainer);
    }
    
    /**
     * Marquee scrolling needs a single line and focus, so the view is made focusable and requests
     * focus; the scroll repeats three times.
     */
    public static void setTextViewScroll(TextView textView) {
    	textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	textView.setSingleLine(true);
    	textView.setMarqueeRepeatLimit(3);
    	textView.setFocusable(true);
    	textView.setFocusableInTouchMode(true);
    	textView.requestFocus();
    	textView.setHorizontallyScrolling(true);  
	}

    public static void initAd(NativeUnifiedADData ad) {
    	List<View> clickableViews = new ArrayList<>();
    	// The background is the only view registered for clicks.
    	clickableViews.add(adBackground);
        //渲染UI
        renderAdUi(ad);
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
            	Log.d(TAG,"onADError ErrorCode:"+error.getErrorCode()+""+"ErrorMsg:"+error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                Log.d(TAG, "onADStatusChanged: ");
            }
        });
    }
    
    public static void renderAdUi(NativeUnifiedADData ad) {
    	// The icon arrives later from the worker thread, while both texts are set at once.
    	GetHttpBitmap(ad.getIconUrl());
    	mAQuery.id(2).text(ad.getDesc());
    	mAQuery.id(3).text(ad.getTitle());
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
					// Only the connect time is limited, to 10 seconds.
					conn.setConnectTimeout(10000);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream gives null for data it cannot decode, and that null is still
					// posted, which clears the icon.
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

}
