/*
 * Qualifier marking the String that Dagger injects as the AppMetrica API key.
 */
package com.norvavex.bronline.analytics.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppMetricaApiKey
