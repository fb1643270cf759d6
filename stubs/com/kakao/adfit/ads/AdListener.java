/*
 * Stand-in for the AdFit ad SDK's banner listener: the ad service is not rebuilt here.
 */
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
