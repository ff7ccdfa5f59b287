package com.norvavex.bronline.analytics

/** One engine over every analytics engine the app binds, keyed by provider. */
class AnalyticEngineComposite(val engines: Map<AnalyticsProvider, IAnalyticEngine>) : IAnalyticEngine
