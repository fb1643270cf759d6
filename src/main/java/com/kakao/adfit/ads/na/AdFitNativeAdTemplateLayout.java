package com.kakao.adfit.ads.na;

import kotlin.Metadata;

@com.kakao.adfit.m.r_2
@Metadata(d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bg\u0018\u00002\u00020\u0001R\u0012\u0010\u0002\u001a\u00020\u0003X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0004\u0010\u0005\u00a8\u0006\u0006", d2 = {"Lcom/kakao/adfit/ads/na/AdFitNativeAdTemplateLayout;",
        "", "nativeAdLayout", "Lcom/kakao/adfit/ads/na/AdFitNativeAdLayout;", "getNativeAdLayout",
        "()Lcom/kakao/adfit/ads/na/AdFitNativeAdLayout;", "library_networkRelease"}, k = 1, mv = {1, 8, 0}, xi = 48)
public interface AdFitNativeAdTemplateLayout {
    @v3.NotNullable
    AdFitNativeAdLayout getNativeAdLayout();
}
