/*
 * Starts an ad SDK at most once per app, only in the app's main process, and then hands out ad
 * adapter objects. initializeSDK stores a decoded key in AppContextHolder before anything else,
 * and createInstance returns null until that key exists, so initializeSDK must run first.
 * Main-process status is worked out once by comparing the current process name with the package
 * name. It is cached in AdParamsHolder.isMainProcess, which preInitSDK, preload and deviceActivate
 * also read.
 */
package com.oh.ad.xmsadapter;

import android.app.Application;

import common.app.module.core.AdListener;
import common.app.module.core.AdParamsHolder;
import common.app.module.core.AdSdkState;
import common.app.module.core.AppContextHolder;
import common.app.module.core.Preconditions;
import common.app.module.core.ProcessHelper;
import common.app.module.core.StringDecoder;

import com.oh.ad.core.base.OhAdType;
import com.oh.ad.xmsadapter.xmsbanner.XmilesExpressAdapter;
import com.oh.ad.xmsadapter.xmsinter.XmilesInterAdapter;
import com.oh.ad.xmsadapter.xmssplash.XmsSplashAd;

public class OhXmsAdapter {

    public static void initializeSDK(Application application) {
        // Key presence marks that this method has already run, so a second call returns here and
        // does nothing.
        if (AppContextHolder.INSTANCE.contains(StringDecoder.decode(""))) {
            return;
        }
        // The key is stored before the process check, so it is set even in a non-main process.
        AppContextHolder.INSTANCE.put(StringDecoder.decode(""), false);
        // Only the main process (process name equals package name) initializes the SDK
        if (AdParamsHolder.isMainProcess == null) {
            AdParamsHolder.isMainProcess = Preconditions.areEqual(ProcessHelper.getProcessName(), application.getPackageName());
        }
        // The initialized flag skips startup when AdParamsHolder already reports the SDK as
        // started; the actual work is deferred to ActivityHelper with an InitAction.
        if (Preconditions.areEqual(AdParamsHolder.isMainProcess, Boolean.TRUE) && !AdParamsHolder.initialized) {
            //初始化SDK
            new ActivityHelper().checkToInit(application, new InitAction(application));
        }
    }

    public static void preInitSDK(Application application) {
        if (AdParamsHolder.isMainProcess == null) {
            AdParamsHolder.isMainProcess = Preconditions.areEqual(ProcessHelper.getProcessName(), application.getPackageName());
        }
        // Unlike initializeSDK, there is no once-only key here, so each call in the main process
        // triggers another checkToInit with a PreInitAction.
        if (Preconditions.areEqual(AdParamsHolder.isMainProcess, Boolean.TRUE)) {
            new ActivityHelper().checkToInit(application, new PreInitAction(application));
        }
    }
    public static void preload() {
        if(Preconditions.areEqual(AdParamsHolder.isMainProcess, Boolean.TRUE)){
            AdSdkState.preload();
        }
    }

    public static Object createInstance(OhAdType type, AdListener adListener) {
        if (!AppContextHolder.INSTANCE.contains(StringDecoder.decode(""))) {
            return null;
        }
        // Dispatch is on ordinal position, so reordering OhAdType constants changes which adapter
        // is built; ordinal 0 and any ordinal above 3 yield null.
        switch (type.ordinal()) {
            case 1:
                return new XmilesExpressAdapter(adListener);
            case 2:
                return new XmilesInterAdapter(adListener);
            case 3:
                return new XmsSplashAd(adListener);
            default:
                break;
        }
        return null;
    }

    public static void deviceActivate(String eventCode){
        if (Preconditions.areEqual(AdParamsHolder.isMainProcess, Boolean.TRUE)) {
            // Only two decoded event codes trigger activation, at levels 1 and 2 with their
            // matching callbacks; any other code does nothing.
            if (Preconditions.areEqual(eventCode, StringDecoder.decode(""))) {
                AdSdkState.activate(1, AdParamsHolder::onFirstActivation);
            } else if (Preconditions.areEqual(eventCode, StringDecoder.decode(""))) {
                AdSdkState.activate(2, AdParamsHolder::onSecondActivation);
            }
        }
    }

    public static String getVersion(){
        return StringDecoder.decode("");
    }

    public static String getSHA1(){
        return StringDecoder.decode("");
    }

}
