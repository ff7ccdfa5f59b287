/*
 * Top-level helpers that send breadcrumb logs and non-fatal reports to Crashlytics.
 */
package com.norvavex.bronline.game.core.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

fun crashlyticsLog(message: String, tag: String) {
    // The tag comes first, so tag GL and message lost give "GL: lost".
    FirebaseCrashlytics.getInstance().log("$tag: $message")
}

/**
 * The Throwable is made here, so its stack trace starts at this helper.
 */
fun crashlyticsRecordNewException(message: String) {
    FirebaseCrashlytics.getInstance().recordException(Throwable(message))
}
