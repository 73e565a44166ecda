/*
 * Runs the launch flow: privacy consent, a permission request, then a splash ad, after which it
 * may open the target screen named in manifest meta-data and finishes. Consent is remembered in
 * the shared preference IS_AGREE_PRIVACY, so the dialog appears only until the user agrees once.
 * The ad duration and whether to open the target screen come from intent extras, which default to
 * 5 and true. The onAdShowed flag links the ad callback to onRestart, which ends the flow when the
 * user comes back after leaving during the ad.
 */
package com.qb.ad;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.qb.buwangplan.R;
import com.qb.llbx.listener.adapter.OnSplashAdInteractionListenerAdapter;
import com.qb.llbx.sdk.QBAdManager;

public class SplashActivity extends AppCompatActivity {

    private final static int REQUEST_CODE = 18;
    /**
     * These permissions are requested together in one call, and the result arrives in
     * onRequestPermissionsResult tagged with REQUEST_CODE.
     */
    private static String[] PERMISSION = {
            "android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
    };
    /**
     * 此页面展示时长
     */
    public static final String EXTRA_SPLASH_DURATION = "extra_splash_duration";
    /**
     * 开屏广告展示完毕后是否跳转到main页面
     */
    public static final String EXTRA_TO_MAIN_PAGE = "extra_to_main_page";

    private int duration = 5;
    private boolean toMainPage = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode== KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        init();
    }

    private void init() {
        /**
         * 获取传入的参数
         */
        duration = getIntent().getIntExtra(EXTRA_SPLASH_DURATION,5);
        toMainPage = getIntent().getBooleanExtra(EXTRA_TO_MAIN_PAGE,true);
        final SharedPreferences sp = getSharedPreferences("qb_app_sp", Context.MODE_PRIVATE);
        boolean isAgree = sp.getBoolean("IS_AGREE_PRIVACY", false);
        if (!isAgree) {
            // Disagreeing finishes without a permission request or an ad. Agreeing stores the flag
            // first, so later launches skip the dialog.
            new PrivacyDialog().show(getSupportFragmentManager(), new PrivacyDialog.CallBack() {
                @Override
                public void onAgree(boolean isAgree) {
                    if (isAgree) {
                        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply();
                        //  去开屏广告页面
                        checkPermission();
                    } else {
                        //  退出应用
                        finish();
                    }
                }
            });
        }else{
            checkPermission();
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    /**
     * 用来标志在Activity后台是显示时是否调用了开屏广告
     */
    private boolean onAdShowed = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("QB_tag","onRestart : onAdShowed : "+onAdShowed+"; toMainPage:"+toMainPage);
        if(onAdShowed){
            if(toMainPage){
                startMain();
            }
            finish();
        }
    }

    private void checkPermission() {
        ActivityCompat.requestPermissions(this, PERMISSION, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            createSplashAd();
        } else {
            Toast.makeText(this, "没权限，广告不可执行", Toast.LENGTH_SHORT).show();
        }
    }

    private void createSplashAd() {
        // The flow ends the same way on error and on disappearance. onAdShow only records that the
        // ad appeared, for use by onRestart.
        QBAdManager.getInstance().createSplashAd(this, -1, duration, new OnSplashAdInteractionListenerAdapter() {
            @Override
            public void onAdShow() {
                Log.e("QB_tag","callback onAdShow");
                onAdShowed = true;
            }

            @Override
            public void onError(String message) {
                if(toMainPage){
                    startMain();
                }
                finish();
            }

            @Override
            public void onAdDisappear() {
                Log.e("QB_tag","callback onAdDisappear");
                if(toMainPage){
                    startMain();
                }
                finish();
            }
        });
    }

    /**
     * Resolves the target class by name from meta-data. A missing entry or an unknown class name
     * shows a toast instead of navigating, and the activity finishes in every case.
     */
    private void startMain() {
        Class toMainClass = null;
        try {
            String toActivity = getToActivity();
            if (toActivity != null) {
                toMainClass = Class.forName(toActivity);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (toMainClass != null) {
            startActivity(new Intent(this, toMainClass));
        } else {
            Toast.makeText(this, "找不到目标页面", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * 读取跳转的页面
     */
    private String getToActivity() {
        String to_act=null;
        // Any exception, including the one thrown when the meta-data bundle is absent, is caught
        // and null is returned.
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            to_act = info.metaData.getString("HZQB_TOACTIVITY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return to_act;
    }
}
