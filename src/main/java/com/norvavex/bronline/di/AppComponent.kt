/*
 * Singleton-scoped Dagger graph built from AnalyticsModule, exposing the analytics composite and
 * the rate-app analytics holder to callers.
 */
package com.norvavex.bronline.di

import android.content.Context
import com.norvavex.bronline.analytics.AnalyticEngineComposite
import com.norvavex.bronline.analytics.di.AnalyticsModule
import com.norvavex.bronline.game.gui.rateapp.analytics.RateAppAnalytics
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AnalyticsModule::class])
interface AppComponent {
    fun analyticEngineComposite(): AnalyticEngineComposite

    fun rateAppAnalytics(): RateAppAnalytics

    @Component.Factory
    interface Factory {
        /**
         * The Context bound here is what AppMetricaAnalyticEngine receives; App passes itself.
         */
        fun create(@BindsInstance context: Context): AppComponent
    }
}
