// Stand-in for the AppMetrica SDK, which the registries here don't serve whole: only the calls the
// app makes, writing to Logcat instead of sending events.
package io.appmetrica.analytics

import android.content.Context
import android.util.Log

class AppMetricaConfig private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = AppMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object AppMetrica {
    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        Log.i("AppMetrica", "activated for ${context.packageName} with API key ${config.apiKey}")
    }
}
