/*
 * Application built on BmfMapApplication; both overrides only call through to the superclass.
 */
package com.ph.crop.doctor

import android.content.Context
import com.baidu.mapapi.base.BmfMapApplication

class MyApplication : BmfMapApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }
    override fun onCreate() {
        super.onCreate();
    }
}
