/*
 * Checks the analytics wiring of the app's Dagger graph under Robolectric: one composite holding
 * just the AppMetrica engine, activated once and shared.
 */
package com.norvavex.bronline.analytics.di

import com.norvavex.bronline.App
import com.norvavex.bronline.analytics.AnalyticsProvider
import com.norvavex.bronline.analytics.AppMetricaAnalyticEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsModuleTest {
    @Test
    fun appGraphHoldsOneCompositeOverTheActivatedAppMetricaEngine() {
        // Robolectric creates the application and runs its onCreate, which builds appComponent
        // before this read.
        val component = (RuntimeEnvironment.getApplication() as App).appComponent
        val composite = component.analyticEngineComposite()
        assertEquals(setOf(AnalyticsProvider.APP_METRICA), composite.engines.keys)
        assertTrue(composite.engines.getValue(AnalyticsProvider.APP_METRICA) is AppMetricaAnalyticEngine)
        // Exactly one activation line is expected, so a second engine instance would fail here.
        assertEquals(
            listOf("activated for com.norvavex.bronline with API key YOUR_APPMETRICA_API_KEY"),
            ShadowLog.getLogsForTag("AppMetrica").map { it.msg },
        )
        // The same composite must come back on every request and inside RateAppAnalytics.
        assertSame(composite, component.analyticEngineComposite())
        assertSame(composite, component.rateAppAnalytics().composite)
    }
}
