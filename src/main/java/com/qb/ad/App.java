/*
 * Registers the ad SDK once when the application process starts, with debug logging on and the
 * remote plugin setting off.
 */
package com.qb.ad;

import android.support.multidex.MultiDexApplication;

import com.qb.llbx.sdk.QBAdManager;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        QBAdManager.getInstance()
                .context(this)
                .logDebug(true)//打印日志
                .useRemotePlugin(false)//使用插件配置中心
                .register();//初始化SDK
    }
}
