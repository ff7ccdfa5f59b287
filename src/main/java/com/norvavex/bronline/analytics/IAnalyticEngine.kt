/*
 * Marker interface with no members; engines are told apart by their AnalyticsProvider key.
 */
package com.norvavex.bronline.analytics

interface IAnalyticEngine
