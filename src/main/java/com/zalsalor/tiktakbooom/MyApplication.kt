/*
 * Keeps the application context in a companion field so that code without an Activity can fetch
 * it. getAppContext returns null until onCreate has run.
 */
package com.zalsalor.tiktakbooom

import android.app.Application
import android.content.Context

class MyApplication : Application() {

    companion object {

        private var backingContext: Context? = null

        private fun setAppContext(appContext: Context) {
            backingContext = appContext
        }

        fun getAppContext(): Context? {
            return backingContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        setAppContext(applicationContext)
    }
}
