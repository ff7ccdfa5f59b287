/*
 * Wraps the shared analytics composite and adds no behaviour of its own.
 */
package com.norvavex.bronline.game.gui.rateapp.analytics

import com.norvavex.bronline.analytics.AnalyticEngineComposite

class RateAppAnalytics(val composite: AnalyticEngineComposite)
