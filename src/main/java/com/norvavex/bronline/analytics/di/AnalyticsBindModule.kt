/*
 * Defines the map key annotation and binds the AppMetrica engine into the Map<AnalyticsProvider,
 * IAnalyticEngine> multibinding.
 */
package com.norvavex.bronline.analytics.di

import com.norvavex.bronline.analytics.AnalyticsProvider
import com.norvavex.bronline.analytics.AppMetricaAnalyticEngine
import com.norvavex.bronline.analytics.IAnalyticEngine
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap

@MapKey
annotation class AnalyticsProviderKey(val value: AnalyticsProvider)

@Module
interface AnalyticsBindModule {
    @Binds
    @IntoMap
    @AnalyticsProviderKey(AnalyticsProvider.APP_METRICA)
    fun bindAppMetricaEngine(engine: AppMetricaAnalyticEngine): IAnalyticEngine
}
