/*
 * Sets up process-wide services when the app starts. The dependency graph lives in appComponent,
 * which activities and services reach by casting their application to this class. onCreate then
 * sets up, in order, crash-reporting logging, push notifications and install attribution. The
 * attribution callbacks only write what they receive to the log.
 */
package com.nordavan.camera

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.onesignal.OneSignal
import com.nordavan.camera.di.AppComponent
import com.nordavan.camera.di.AppComponentFactory
import com.nordavan.camera.di.AppModule
import com.nordavan.camera.di.NetworkModule
import com.nordavan.camera.utils.CrashlyticsTree

class RumbleApp : Application() {

    /**
     * The default lazy delegate is synchronized, so the graph and both modules are built once, on
     * first read, whichever thread reads first. It is not built in onCreate, so the first inject
     * call from DispatchActivity pays for it.
     */
    val appComponent: AppComponent by lazy {
        val builder = AppComponentFactory.builder()
        builder.appModule(AppModule(this))
        builder.networkModule(NetworkModule(this))
        builder.build()
    }

    override fun onCreate() {
        super.onCreate()

        // Planted before the SDK setup so that log calls made later in this method already reach
        // the crash-reporting tree.
        timber.log.Timber.plant(CrashlyticsTree())


        // The display and unsubscribe options are set on the builder returned by startInit, and
        // they only take effect because init() is called after them.
        val oneSignal = OneSignal.startInit(this);

        oneSignal.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);

        oneSignal.unsubscribeWhenNotificationsAreDisabled(true);

        oneSignal.init();

        val conversionDataListener = AttributionListener()
        // The developer key is read from a string resource. init has to come before startTracking,
        // which begins reporting for this application.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), conversionDataListener, this)
        AppsFlyerLib.getInstance().startTracking(this)

    }

    class AttributionListener : AppsFlyerConversionListener {
        override fun onAppOpenAttribution(conversionData: Map<String, String>?) {
            // A null map is skipped. Otherwise each key and its value is logged, one line per
            // attribute.
            conversionData?.apply {
                for (attrName in keys) {
                    timber.log.Timber.d("onAppOpen_attribute: " + attrName + " = " +
                            get(attrName))
                }
            }
        }

        override fun onAttributionFailure(errorMessage: String?) {
            timber.log.Timber.e("error onAttributionFailure :  " + errorMessage)
        }

        override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
            conversionData?.apply {
                for (attrName in keys) {
                    timber.log.Timber.d("conversion_attribute:  " + attrName + " = " +
                            get(attrName))
                }
            }
        }

        override fun onConversionDataFail(errorMessage: String?) {
            timber.log.Timber.e("error onAttributionFailure :  " + errorMessage)
        }
    }
}
