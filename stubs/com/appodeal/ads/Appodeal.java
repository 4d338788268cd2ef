// Stand-in for the Appodeal ads SDK: a rewarded video counts as loaded after initialize and plays through its callbacks; banners and interstitials show nothing.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int BANNER_BOTTOM = 4;
    public static final int REWARDED_VIDEO = 8;

    private static RewardedVideoCallbacks callbacks;
    private static boolean videoLoaded = false;
    /** For tests: the consent answer that initialize was last handed. */
    public static Boolean consent;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Appodeal.consent = consent;
        if ((adTypes & REWARDED_VIDEO) != 0)
            loadVideo();
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks rewardedVideoCallbacks) {
        callbacks = rewardedVideoCallbacks;
    }

    public static boolean isLoaded(int adType) {
        // Banners and interstitials never count as loaded here.
        return adType == REWARDED_VIDEO && videoLoaded;
    }

    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType))
            return false;
        videoLoaded = false;
        // No ad is displayed: the callbacks run at once with a fixed reward of 10 coins, then the
        // next video loads.
        post(() -> {
            if (callbacks != null) {
                callbacks.onRewardedVideoShown();
                callbacks.onRewardedVideoFinished(10, "coins");
                callbacks.onRewardedVideoClosed(true);
            }
            loadVideo();
        });
        return true;
    }

    public static void hide(Activity activity, int adType) {
    }

    private static void loadVideo() {
        videoLoaded = true;
        post(() -> {
            if (callbacks != null)
                callbacks.onRewardedVideoLoaded(false);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
