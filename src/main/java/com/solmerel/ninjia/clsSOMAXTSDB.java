package com.solmerel.ninjia;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.callania.eljgh.activityKLCZDRMRT;

/**
 * Banner ad host built on activityKLCZDRMRT; it fills in that class's ad hooks.
 */
public  class clsSOMAXTSDB extends activityKLCZDRMRT {
	LinearLayout view ;
	AdView adView;
    Context context;
	
    /**
     * Field initializers run before onCreate: computeA(87) = 14*87 + 87*87 = 8787, computeB(90) =
     * -2*90 + 90*88 + 89 = 7829.
     */
    int valueA = computeA(87);
    int valueB = computeB(90);
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdView builds the AdView from this context, so calling it before onCreate passes
        // null.
        context = this;
        double valueC = Math.sin(311) * Math.cos(311) + 89 ;
        
   }

	@Override
	public void showAdFullscreen() {
		
	}
	
    int computeA(int x){
          return 14*x + 87 * x + 0;
    }
    
    int computeB(int x){
        return -2 * x + x*88 + 89;
    }

	@Override
	public void setAdView(LinearLayout view) {
		adView = new AdView(context);
		
		if (Math.random() > 0.9){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			
		}
		
	    else 
	        adView.setAdUnitId(getString(R.string.key_admob)); 	
	
		 adView.setAdSize(AdSize.SMART_BANNER);
		 adView.setBackgroundColor(Color.BLACK);
		 
		double valueA = Math.random() * 55.0 + Math.random() * Math.random();
		 
	     AdRequest adRequest = new AdRequest.Builder().build();
	     
	     int changesB = 137 + 7;

	     // Here view is the parameter, which shadows the field; the field is never assigned.
	     view.addView(adView);
	     double valueE = Math.random() * 11.0 + Math.random() * Math.random();
	     // Kept hidden until onAdLoaded, so an empty banner takes no layout space.
	     adView.setVisibility(View.GONE);
	     
	     double valueB = Math.tan(41) * 82.0 + Math.cos(41);
	     adView.loadAd(adRequest);
	     
	     int changes = 76 + 0;
		 adView.setAdListener(new AdListener() {
			 @Override
			 public void onAdLoaded() {
				   adView.setVisibility(View.VISIBLE);
			 }
		     @Override
		     public void onAdFailedToLoad(int errorCode) {
		    	 // Each failure starts a new request at once, with no retry limit or delay.
		    	 AdRequest adRequest2 = new AdRequest.Builder().build();
		    	 adView.loadAd(adRequest2);
		    	 double value = (Math.cos(10) + 35) * Math.sin(10);
		    	 // Code to be executed when an ad request fails.
		       }
		  });
		 
		 
		 double value = Math.random() * (Math.log( 10 ) + 72.0 * Math.sin(63)) + Math.cos(211);
		 
	}
	
	@Override
	public void destroyAd() {

		 // Guards against destroyAd running before setAdView has created the banner.
		 if (adView != null) {
		        adView.destroy();
		    }
	}
}
