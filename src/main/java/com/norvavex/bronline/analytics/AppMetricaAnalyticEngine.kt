/*
 * Activates AppMetrica with the qualified API key when Dagger constructs it; there is no other
 * behaviour.
 */
package com.norvavex.bronline.analytics

import android.content.Context
import com.norvavex.bronline.analytics.di.AppMetricaApiKey
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import javax.inject.Inject

class AppMetricaAnalyticEngine @Inject constructor(
    context: Context,
    @AppMetricaApiKey apiKey: String,
) : IAnalyticEngine {
    init {
        // Runs per instance, so every construction activates again.
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder(apiKey).build())
    }
}
