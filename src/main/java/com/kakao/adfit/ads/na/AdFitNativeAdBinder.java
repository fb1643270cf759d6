package com.kakao.adfit.ads.na;

import android.view.View;

import androidx.annotation.l1_2;

import kotlin.Metadata;

@Metadata(d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0007\b'\u0018\u00002\u00020\u0001:\u0001\u0012B\t\b\0\u00a2\u0006\u0004\b\u0002\u0010\u0003J\u0017\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0005\u001a\u00020\u0004H'\u00a2\u0006\u0004\b\u0007\u0010\bJ\u0017\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0005\u001a\u00020\tH'\u00a2\u0006\u0004\b\u0007\u0010\nJ\u000f\u0010\u000b\u001a\u00020\u0006H'\u00a2\u0006\u0004\b\u000b\u0010\u0003R\u001e\u0010\u0011\u001a\u0004\u0018\u00010\f8&@&X\u00a6\u000e\u00a2\u0006\f\u001a\u0004\b\r\u0010\u000e\"\u0004\b\u000f\u0010\u0010\u00a8\u0006\u0013", d2 = {"Lcom/kakao/adfit/ads/na/AdFitNativeAdBinder;",
        "", "<init>", "()V", "Lcom/kakao/adfit/ads/na/AdFitNativeAdLayout;", "layout", "Lkotlin/t2;", "bind",
        "(Lcom/kakao/adfit/ads/na/AdFitNativeAdLayout;)V", "Lcom/kakao/adfit/ads/na/AdFitNativeAdTemplateLayout;",
        "(Lcom/kakao/adfit/ads/na/AdFitNativeAdTemplateLayout;)V", "unbind",
        "Lcom/kakao/adfit/ads/na/AdFitNativeAdBinder$OnAdClickListener;", "getOnAdClickListener",
        "()Lcom/kakao/adfit/ads/na/AdFitNativeAdBinder$OnAdClickListener;", "setOnAdClickListener",
        "(Lcom/kakao/adfit/ads/na/AdFitNativeAdBinder$OnAdClickListener;)V", "onAdClickListener", "OnAdClickListener",
        "library_networkRelease"}, k = 1, mv = {1, 8, 0})
@com.kakao.adfit.m.r_2
public abstract class AdFitNativeAdBinder {

    @Metadata(d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bg\u0018\u00002\u00020\u0001J\u0017\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H&\u00a2\u0006\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007", d2 = {"Lcom/kakao/adfit/ads/na/AdFitNativeAdBinder$OnAdClickListener;",
            "", "Landroid/view/View;", "view", "Lkotlin/t2;", "onAdClicked", "(Landroid/view/View;)V",
            "library_networkRelease"}, k = 1, mv = {1, 8, 0})
    @com.kakao.adfit.m.r_2
    public interface OnAdClickListener {
        void onAdClicked(@v3.NotNullable View view2);

    }

    @v3.MaybeNull
    public abstract OnAdClickListener getOnAdClickListener();

    @l1_2
    public abstract void bind(@v3.NotNullable AdFitNativeAdLayout adFitNativeAdLayout);

    @l1_2
    public abstract void bind(@v3.NotNullable AdFitNativeAdTemplateLayout adFitNativeAdTemplateLayout);

    public abstract void setOnAdClickListener(@v3.MaybeNull OnAdClickListener onAdClickListener);

    @l1_2
    public abstract void unbind();
}
