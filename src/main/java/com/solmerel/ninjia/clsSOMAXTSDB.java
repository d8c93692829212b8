/*
 * Hosts a banner ad inside a layout that the StartActivity base class passes in, filling that
 * class's ad hooks. onCreate stores the activity as the context, and setAdView then builds the
 * banner, keeps it hidden until an ad loads, and reloads after each failure; destroyAd releases
 * it. The fullscreen hook is left empty.
 */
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

import org.callania.eljgh.StartActivity;

/**
 * Banner ad host built on StartActivity; it fills in that class's ad hooks.
 */
public class clsSOMAXTSDB extends StartActivity {
	LinearLayout view ;
	AdView adView;
    Context context;
	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdView builds the AdView from this field, so onCreate must run before setAdView.
        context = this;
        
   }

	@Override
	public void showAdFullscreen() {
		
	}
	
    

	@Override
	public void setAdView(LinearLayout view) {
		adView = new AdView(context);
		
		// Math.random() returns a value in [0, 1), so about one call in ten takes the literal unit
		// id and the rest use the key_admob string resource.
		if (Math.random() > 0.9){
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			
		}
		
	    else 
	        adView.setAdUnitId(getString(R.string.key_admob)); 	
	
		 adView.setAdSize(AdSize.SMART_BANNER);
		 adView.setBackgroundColor(Color.BLACK);
		 
		 
	     AdRequest adRequest = new AdRequest.Builder().build();
	     

	     view.addView(adView);
	     // The banner stays hidden until onAdLoaded shows it, so no empty black strip appears in
	     // the layout while the request is pending.
	     adView.setVisibility(View.GONE);
	     
	     adView.loadAd(adRequest);
	     
		 adView.setAdListener(new AdListener() {
			 @Override
			 public void onAdLoaded() {
				   adView.setVisibility(View.VISIBLE);
			 }
		     @Override
		     public void onAdFailedToLoad(int errorCode) {
		    	 // Each failure builds a fresh request and loads it again.
		    	 AdRequest adRequest2 = new AdRequest.Builder().build();
		    	 adView.loadAd(adRequest2);
		    	 // Code to be executed when an ad request fails.
		       }
		  });
		 
		 
		 
	}
	
	@Override
	public void destroyAd() {

		 // The null check covers destroyAd being called before setAdView has created a banner.
		 if (adView != null) {
		        adView.destroy();
		    }
	}
}
