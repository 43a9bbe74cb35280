/*
 * Wraps the Vungle SDK for a single placement. The constructor starts SDK setup with callbacks
 * that only log. playAd shows an ad when one is cached for the placement, and a completed view is
 * reported to the engine through EngineActivity.videoAdShown. Consent goes to the SDK as opted in
 * or opted out.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VideoAdHandler  {
	
	/**
	 * The single placement that isCachedAvailable checks and playAd plays.
	 */
	String vunglePlacementId = "";
	
	public VideoAdHandler(Context context, String vungleAppId, String vunglePlacementId)
	{		
		this.vunglePlacementId = vunglePlacementId;
		
		Vungle.init(vungleAppId, context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d("Vungle", "onSuccess");
            }

            @Override
            public void onError(VungleException throwable) {
                Log.d("Vungle", "onError [" + throwable.getLocalizedMessage() + "]");
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                Log.d("Vungle", "onAutoCacheAdAvailable, placementId = " + placementId);
            }
        });
	}
	

    public void updateConsentStatus(boolean accept) {
    	// Provide user's current consent status, linked to the privacy policy version accepted by the user.
    	Vungle.Consent consentStatus = accept ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
    	Vungle.updateConsentStatus(consentStatus, "1.0.0");
    }
    
  	public void onResume() {
	}
  	
  	public void onPause() {

	}  	
  	
  	/**
  	 * Makes the same check as playAd, so a caller can test readiness before asking to play.
  	 */
  	public boolean isCachedAvailable()
  	{
  		return Vungle.canPlayAd(this.vunglePlacementId);
  	}
  	
  	public void playAd()
  	{
  		// Any exception from the SDK calls is swallowed without logging.
  		try
  		{
	      // When no ad is ready, the call returns without playing and without any callback to the
	      // engine.
	      if (Vungle.canPlayAd(vunglePlacementId))
	      {
	        		  
		        Vungle.playAd(vunglePlacementId,  new AdConfig(), new PlayAdCallback() {
					
					@Override
					public void onError(final String placementReferenceId, final VungleException throwable ) {

		            }
		
		            @Override
		            public void onAdStart(final String placementReferenceId) {
		            	
		            }
		
		            @Override
		            public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
		                // Only this three-argument end callback reports back, and only when the
		                // view completed. A skipped ad just logs, and onAdRewarded reports
		                // nothing.
		                if (completed) {
		                	Log.i("VUNGLE", "onVideoView() isCompletedView=true");
		                    EngineActivity.videoAdShown();
		                } else {
		                	Log.i("VUNGLE", "onVideoView() isCompletedView=false");
		                }
		            } 

		            @Override
		            public void onAdEnd(String placementReferenceId) {
		            }

		            @Override
		            public void onAdRewarded(String placementReferenceId) {
		            }

		            @Override
		            public void onAdClick(String placementReferenceId) {
		            }

		            @Override
		            public void onAdLeftApplication(String placementReferenceId) {
		            }
		    
					

				});
	      }
  		}
      catch (Exception ex)
      { }

  	}
  	
}
