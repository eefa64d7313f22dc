package com.alretra.stores;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.software.quadom.frameworkandroidplugin.UnityActivityOverride;
import com.tencent.stat.StatService;

/**
 * Unity host activity that alternates interstitial and reward video loads on a repeating
 * main-thread timer, and shows each ad 5 s after it arrives.
 */
public class GDTADManagerActivity
        extends UnityActivityOverride
            implements UnifiedInterstitialADListener, RewardVideoADListener {
    private UnifiedInterstitialAD iad;
    private String InterPosId;
    private boolean isInterAdLoaded;
    private long periodTime;
    private int IADShowCount;

    private RewardVideoAD rewardVideoAD;
    private boolean rewardAdLoaded;
    private boolean videoCached;
    private Handler adHandler;
    private Runnable runnableShowAd;
    private Runnable runnableLoadAd;

    public GDTADManagerActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitQQStat();
        setTimerTask();
    }

    private void InitQQStat(){
        StatService.registerActivityLifecycleCallbacks(getApplication());
    }

    public void setTimerTask(){
        IADShowCount = 0;

        adHandler = new Handler(Looper.getMainLooper());
        iad = new UnifiedInterstitialAD(this, SplashActivity.MEDIA_ID, "YOUR_UNIFIED_INTERSTITIAL_POS_ID", this);
        rewardVideoAD = new RewardVideoAD(this, SplashActivity.MEDIA_ID, "YOUR_REWARD_VIDEO_POS_ID", this);

        // Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
        periodTime = 2 * 60 * 1000;
        rewardAdLoaded = false;
        videoCached = false;
        isInterAdLoaded = false;
        runnableShowAd = new Runnable(){
            @Override
            public void run() {
                showAD();
                showRewardAd();
            }
        };

        // Every third cycle loads a reward video instead of an interstitial
        runnableLoadAd = new Runnable(){
            @Override
            public void run() {
                // The count runs 0, 1 for interstitials, then 2 for the reward load. After a
                // reward load the next cycle waits 120000 + 30000 = 150000 ms.
                if(IADShowCount == 2){
                    RewardAdLoad();
                    IADShowCount = 0;
                    adHandler.postDelayed(runnableLoadAd, periodTime + 30 * 1000);
                }
                else {
                    InterAdLoad();
                    IADShowCount ++;
                    adHandler.postDelayed(runnableLoadAd, periodTime);
                }
            }
        };

        // The first load runs 5 s after onCreate. Each run posts itself again, so this is the only
        // post that starts the loop.
        adHandler.postDelayed(runnableLoadAd, 5000);
    }

    private void RewardAdLoad(){
        if(rewardVideoAD != null){
            rewardVideoAD.loadAD();
        }
    }

    private void InterAdLoad(){
        if(iad != null){
            iad.loadAD();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(iad != null) iad.destroy();

        if(adHandler != null){
            // Stops the load loop and any pending show, so neither runs after destroy.
            if(runnableLoadAd != null) adHandler.removeCallbacks(runnableLoadAd);
            if(runnableShowAd != null) adHandler.removeCallbacks(runnableShowAd);
        }
    }

    private void showAD() {
        // Clearing the flag after show means a loaded ad is shown at most once. Only onADReceive
        // sets it again.
        if(this.isInterAdLoaded && iad != null){
            iad.show();
            isInterAdLoaded = false;
        }
    }

    private void showAsPopup() {
        if(this.isInterAdLoaded && iad != null){
            iad.showAsPopupWindow();
            isInterAdLoaded = false;
        }
    }

    private void close() {
        if(iad != null){
            iad.close();
            isInterAdLoaded = false;
        }
    }

    private void showRewardAd() {
        if(this.videoCached && rewardVideoAD != null){
            // Shows only an unshown video with more than 1 s left before expiry. The cached flag
            // is cleared either way, so an expired video is dropped until the next load.
            if (!rewardVideoAD.hasShown() && SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                rewardVideoAD.showAD();
            }
            videoCached = false;
        }
    }

    @Override
    public void onADReceive() {
        this.isInterAdLoaded = true;
        // One shared runnable tries both ad kinds, so whichever has arrived is shown 5 s later.
        adHandler.postDelayed(runnableShowAd, 5000);
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADLoad() {
        this.rewardAdLoaded = true;
    }

    @Override
    public void onVideoCached() {
        this.videoCached = true;
        adHandler.postDelayed(runnableShowAd, 5000);
    }

    @Override
    public void onReward() {
    }

    @Override
    public void onError(AdError adError) {
        // Requests a new interstitial right away, outside the timer cycle.
        InterAdLoad();
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {}

    @Override
    public void onADClick() {
    }

    @Override
    public void onADExpose() {
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADClose() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the splash with the extra set to 1. That makes runMainActivity skip
            // starting this activity again. The key event still goes on to super.
            returnAdOpen();
        }
        return super.onKeyUp(keyCode, event);
    }

    public void returnAdOpen(){
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(SplashActivity.EXTRA_MESSAGE, 1);
        this.startActivity(intent);
    }
}
