/*
 * Keys the analytics engines in the composite's map; APP_METRICA is its only value.
 */
package com.norvavex.bronline.analytics

enum class AnalyticsProvider {
    APP_METRICA,
}
