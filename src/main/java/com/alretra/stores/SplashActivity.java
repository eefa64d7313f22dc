package com.alretra.stores;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen. It records the first run time, then either shows a splash ad (after runtime
 * permissions on API 23+) or moves straight on.
 */
public class SplashActivity extends Activity implements SplashADListener {
    public final static String OPEN_AD_ID = "YOUR_SPLASH_POS_ID";
    public final static String INTER_AD_ID = "YOUR_INTER_AD_ID";
    public final static String MEDIA_ID = "YOUR_GDT_APP_ID";
    public final static String IEGRewardVideoADPosID = "YOUR_IEG_REWARD_VIDEO_POS_ID";
    public final static String RewardVideoADPosIDSupportH = "YOUR_REWARD_VIDEO_POS_ID_SUPPORT_H";
    public final static String RewardVideoADPosIDUnsupportH = "YOUR_REWARD_VIDEO_POS_ID_UNSUPPORT_H";

    public final static String EXTRA_MESSAGE = "APP_DESTROY_MESSAGE";

    public final static String BANNER_AD_ID = "YOUR_BANNER_AD_ID";
    public final static String UNIFIED_BANNER_POS_ID = "YOUR_UNIFIED_BANNER_POS_ID";
    public final static String UNIFIED_INTERSTITIAL_ID_LARGE_SMALL = "YOUR_UNIFIED_INTERSTITIAL_ID_LARGE_SMALL";
    public final static String UNIFIED_INTERSTITIAL_ID_ONLY_SMALL = "YOUR_UNIFIED_INTERSTITIAL_ID_ONLY_SMALL";

    /**
     * With timeOutCount at 0, bIsShowAd is true whenever the clock is at or after the stored first
     * run time.
     */
    public static final long timeOutCount = 0L;
    public static long firstTimeRun = 0;

    private SplashAD splashAD;
    private ViewGroup container;
    private RelativeLayout relative;
    public boolean canJump = false;
    private int minSplashTimeWhenNoAD = 2000;
    private long fetchSplashADTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SplashActivity.firstTimeRun = System.currentTimeMillis();
        SharedPreferences sp = getSharedPreferences("FirstRunTime", Activity.MODE_PRIVATE);
        // 0 means nothing stored yet. The first launch time is written once, and later launches
        // reuse it, so firstTimeRun is the first run, not this one.
        long oldTimeCount = sp.getLong("First", 0);
        if(oldTimeCount == 0) {
            sp.edit().putLong("First", SplashActivity.firstTimeRun).commit();
        }
        else{
            SplashActivity.firstTimeRun = oldTimeCount;
        }
        //判断是否开启开屏广告，否则直接跳转到主页面
        if (!bIsShowAd()) {
            runMainActivity();
            finish();
            return;
        }
        relative = new RelativeLayout(this);
        relative.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(relative, rllp);

        container = new FrameLayout(this);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relative.addView(container, fllp);

        // Android 6.0 及以上先检查运行时权限，否则直接拉取开屏广告
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermission();
        } else {
            fetchSplashAD(this, container, MEDIA_ID, getPosId(), this, 0);
        }
    }

    //开屏广告第一次跳转
    public static boolean bIsShowAd(){
        long timeCount = System.currentTimeMillis() - firstTimeRun;
        // Example: first run 10000, now 10500 gives 500 - 0 >= 0, so true. It is false only if the
        // clock reads earlier than the stored first run.
        return timeCount - timeOutCount >= 0;
    }

    private void runMainActivity(){
        int splashBack = this.getIntent().getIntExtra(EXTRA_MESSAGE, 0);
        // The extra is 1 when coming back from GDTADManagerActivity by Back. In that case no new
        // ad activity is started, so the two screens do not relaunch each other.
        if(splashBack == 0) {
            Intent intent = new Intent(SplashActivity.this, GDTADManagerActivity.class); //创建Intent
            this.startActivity(intent);
        }
    }

    private String getPosId(){
        String posId = this.getIntent().getStringExtra("pos_id");
        // A missing or empty pos_id falls back to OPEN_AD_ID.
        return TextUtils.isEmpty(posId) ? SplashActivity.OPEN_AD_ID : posId;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, container, MEDIA_ID, getPosId(), this, 0);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 must match the request code checked in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code or any denial opens this app's settings page and closes the
        // splash.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, MEDIA_ID, getPosId(), this, 0);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            this.finish();
        }
    }

    /**
     * 拉取并展示开屏广告。
     *
     * @param activity      展示广告的Activity
     * @param adContainer     展示广告的大容器
     * @param appId         应用ID
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    未使用
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // onNoAD uses this start time to keep the splash up for at least minSplashTimeWhenNoAD.
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(activity, appId, posId, adListener);
        splashAD.fetchAndShowIn(adContainer);
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD(AdError error) {
        long elapsed = System.currentTimeMillis() - fetchSplashADTime;
        // Example: no ad after 500 ms waits 1500 ms more. No ad after 2500 ms waits 0.
        long alreadyDelay = elapsed > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - elapsed;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runMainActivity();
                SplashActivity.this.finish();
            }
        }, alreadyDelay);
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onADExposure(){
    }

    /**
     * 设置一个变量来控制当前开屏页面是否可以跳转，当开屏广告为普链类广告时，点击会打开一个广告落地页，此时开发者还不能打开自己的App主页。当从广告落地页返回以后，
     * 才可以跳转到开发者自己的App主页。
     */
    private void next() {
        // The first call only arms the flag. The jump happens on the next call, from onResume or a
        // later dismiss.
        if (canJump) {
            runMainActivity();

            this.finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, for example to an ad landing page, disarms the jump until resume.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onPause cleared the flag, it is true here only if the ad was dismissed while
        // paused. The pending jump then runs now.
        if (canJump) {
            next();
        }
        // Set after the check so a later dismissal jumps at once.
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending onNoAD jump so it cannot start the next screen after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key-down events are consumed here and never reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
