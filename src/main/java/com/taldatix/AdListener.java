package com.taldatix;

/**
 * Callbacks for first and refreshed ad loads, each success or failure, given the AdView.
 */
public interface AdListener {

  public void onReceiveAd(AdView adView);

  public void onFailedToReceiveAd(AdView adView);

  public void onReceiveRefreshedAd(AdView adView);

  public void onFailedToReceiveRefreshedAd(AdView adView);

}
