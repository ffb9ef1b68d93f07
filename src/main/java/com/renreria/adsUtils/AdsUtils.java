/*
 * Creates and loads AdMob ads. showAds builds a banner inside the given layout and shows or hides
 * that layout according to load results. showInterstitial loads a full-screen ad and shows it only
 * if it arrives before a timeout. The ad view and request live in static fields, so each showAds
 * call replaces the previous banner reference, and every interstitial call shares the same cancel
 * flag.
 */
package com.renreria.adsUtils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renreria.tinyscanfree.MyApplication;

public class AdsUtils {
	private static AdRequest adRequest;
	private static AdView adView;
	private static InterstitialAd interstitial;
	private static boolean interstitialCanceled = false;
	
	public static void  showAds(Context context, final RelativeLayout layout, MyApplication myApplication, int index){
		
		adView = new AdView(context);
		
		// Amazon devices of the listed models get a fixed size: leaderboard when MyApplication
		// reports a pad, standard banner otherwise. Other Amazon models get no size set here, and
		// every non-Amazon device uses a smart banner.
		if (android.os.Build.MANUFACTURER.equals("Amazon")) {
			if(android.os.Build.MODEL.equals("KFAPWI")||android.os.Build.MODEL.equals("KFAPWA")||android.os.Build.MODEL.equals("KFTHWA")||
					android.os.Build.MODEL.equals("KFTHWI")||android.os.Build.MODEL.equals("KFSOWI")||android.os.Build.MODEL.equals("KFJWA")||
					android.os.Build.MODEL.equals("KFJWI")||android.os.Build.MODEL.equals("KFTT")){
				boolean isPad =myApplication.isPad();
				if(isPad){
					adView.setAdSize(AdSize.LEADERBOARD);
				}else{
					adView.setAdSize(AdSize.BANNER);
				}
			}
		}else{
			adView.setAdSize(AdSize.SMART_BANNER);
		}
	
		// The index picks the ad unit; a value outside 0 to 9 leaves the unit id unset.
		if(index==0){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==1){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==2){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==3){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==4){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==5){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==6){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==7){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==8){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else if(index==9){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		} 
		
		layout.addView(adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The container follows the ad's state: it is hidden when loading fails or the user leaves
		// the app through the ad, and shown once an ad loads. Closing the ad starts another load
		// with the same static request.
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				adView.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				layout.setVisibility(View.GONE);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				layout.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}  
		});

	}
	
	 /**
	  * Only indices 0 to 4 set an interstitial unit id; WAIT_TIME is the delay in milliseconds
	  * passed to Thread.sleep.
	  */
	 public static void showInterstitial(int index, Context context, final int WAIT_TIME) {
		 interstitial = new InterstitialAd(context);
		 if(index==0){
			 interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		 }else if(index==1){
			 interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		 }else if(index==2){
			 interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		 }else if(index==3){
			 interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		 }else if(index==4){
			 interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		 }
		 // Display waits for the load callback, so nothing is shown while the request is pending.
		 interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (!interstitialCanceled) {
						interstitial.show();
					}
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
				
			// Acts as a timeout: after WAIT_TIME ms the shared flag is set, so an interstitial
			// that finishes loading later is not shown. An interrupted sleep still sets the flag.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(WAIT_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					interstitialCanceled = true;
				}
			}).start();
	 }
	 
   
}
