/*
 * Launch screen that ships with the ad library. It registers the SDK with the remote plugin
 * setting on, shows the Privacy consent UI, requests runtime permissions after agreement, then
 * shows a splash ad and opens the screen named by the meta-data key HZQB_LLBX_TOACTIVITY. Each
 * outcome that moves on goes through splashClicked, which navigates and then finishes: an ad
 * error, the ad going away, a return after the ad showed, or an unmatched permission result.
 * Disagreeing finishes with no ad. Privacy also receives back presses and the hidden state
 * reported by AgreementFragment.
 */
package com.qb.llbx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.qb.ad.sdk.R;
import android.support.v4.app.ActivityCompat;
import com.qb.host.Privacy;
import com.qb.llbx.listener.adapter.OnSplashAdInteractionListenerAdapter;
import com.qb.llbx.sdk.QBAdManager;

public class QbSplashActivity extends Activity implements AgreementFragment.OnFragmentHiddenChangedListener{
    public static final int REQ_CODE = 18;

    private static String[] PERMISSION = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    private Privacy privacy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qb_activity_splash);
        QBAdManager.getInstance()
                .context(this.getApplicationContext())
                .logDebug(true)//打印日志
                .useRemotePlugin(true)//使用插件配置
                .register();//初始化SDK

        // Privacy receives its colour as a string. Its onAgree callback is the only path that
        // leads to the permission request.
        privacy = new Privacy("#FF3131");
        privacy.show(this, new Privacy.PrivacyAgreeListener() {
            @Override
            public void onAgree() {
                checkPermission();
            }

            @Override
            public void onDisagree() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(privacy==null){
            super.onBackPressed();
        }
        if(!privacy.onBackPressed(this)) {

            super.onBackPressed();
        }
    }

    private String getToActivity(Context context) {
        return getMetaString(context, "HZQB_LLBX_TOACTIVITY");
    }


    /**
     * Reads the value as a string and falls back to an integer, because manifest meta-data written
     * as a number is stored as an int; a value of 5 comes back as "5". Bundle.getInt returns 0 for
     * an absent key, so a missing entry yields "0" rather than null. Null is returned only when an
     * exception is thrown.
     */
    private String getMetaString(Context appContext, String key){
        String value = null;
        try {

            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
            if(value==null){
                value = info.metaData.getInt(key)+"";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    private void checkPermission() {
        // Below API 23, permissions are granted at install time, so the ad is created without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, PERMISSION, REQ_CODE);
        } else {
            createSplashAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onRequestPermissions", "(QbSplashActivity.java:84) ---> " );
        if (requestCode == REQ_CODE) {
            createSplashAd();
        } else {
            Toast.makeText(this, "没权限，广告不可执行", Toast.LENGTH_SHORT).show();
            splashClicked();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if(hasShowSplashAd) {
            splashClicked();
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
        handler = null;
        if(privacy!=null){
            privacy.dismiss();
            privacy=null;
        }
    }

    boolean hasShowSplashAd=false;
    Handler handler =new Handler();
    private void createSplashAd() {
        Log.e("createSplashAd", "(QbSplashActivity.java:116) ---> " );
        QBAdManager.getInstance().createSplashAd(this, -1, 5, new OnSplashAdInteractionListenerAdapter() {
            @Override
            public void onAdShow() {
                hasShowSplashAd=true;
            }

            @Override
            public void onError(String message) {
               splashClicked();

            }

            @Override
            public void onAdDisappear() {
                splashClicked();
            }
        });
    }

    /**
     * Ends the flow: it loads the target class by name, starts it when found, otherwise shows a
     * toast, and finishes either way. A missing meta-data entry arrives here as "0", which
     * Class.forName cannot find, so that case ends in the toast.
     */
    private void splashClicked() {
        Class toMainClass = null;
        try {
            String toActivity = getToActivity(this);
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(privacy==null)return;
        privacy.showDialog(hidden);
    }
}
