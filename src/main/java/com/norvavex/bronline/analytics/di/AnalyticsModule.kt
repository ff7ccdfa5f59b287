/*
 * Dagger module that supplies a qualified AppMetrica key, builds one singleton
 * AnalyticEngineComposite from the provider-keyed engine map that Dagger assembles from map
 * bindings, and wraps that same composite in RateAppAnalytics.
 */
package com.norvavex.bronline.analytics.di

import com.norvavex.bronline.analytics.AnalyticEngineComposite
import com.norvavex.bronline.analytics.AnalyticsProvider
import com.norvavex.bronline.analytics.IAnalyticEngine
import com.norvavex.bronline.game.gui.rateapp.analytics.RateAppAnalytics
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [AnalyticsBindModule::class])
object AnalyticsModule {

    private const val APPMETRICA_API_KEY = "YOUR_APPMETRICA_API_KEY"

    @Provides
    @AppMetricaApiKey
    @Singleton
    fun provideAppMetricaKey(): String = APPMETRICA_API_KEY

    @Provides
    @Singleton
    fun provideAnalyticEngineComposite(
        engines: Map<AnalyticsProvider, @JvmSuppressWildcards IAnalyticEngine>
    ): AnalyticEngineComposite = AnalyticEngineComposite(engines)

    @Provides
    @Singleton
    fun provideRateAppAnalytics(
        composite: AnalyticEngineComposite,
    ): RateAppAnalytics = RateAppAnalytics(composite)
}
