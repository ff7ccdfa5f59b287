/*
 * Application that builds the Dagger AppComponent in onCreate, passing itself as the Context;
 * reading appComponent before onCreate throws.
 */
package com.norvavex.bronline

import android.app.Application
import com.norvavex.bronline.di.AppComponent
import com.norvavex.bronline.di.DaggerAppComponent

class App : Application() {
    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.factory().create(this)
    }
}
