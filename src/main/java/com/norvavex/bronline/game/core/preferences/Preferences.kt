/*
 * Reads and writes integer and float settings by key, opening the private settings file again on
 * every call rather than caching it.
 */
package com.norvavex.bronline.game.core.preferences

import android.content.Context
import android.content.SharedPreferences

/** The game's settings, kept in one SharedPreferences file. A missing key reads as -1. */
object Preferences {
    private const val FILE_NAME = "settings"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Only getInteger accepts another default; getFloat has no such parameter.
     */
    fun getInteger(context: Context, key: String, defValue: Int = -1): Int =
        prefs(context).getInt(key, defValue)

    fun getFloat(context: Context, key: String): Float = prefs(context).getFloat(key, -1f)

    /**
     * apply() writes to disk in the background, yet a read right after in the same process already
     * sees the new value.
     */
    fun putInteger(context: Context, key: String, value: Int) =
        prefs(context).edit().putInt(key, value).apply()

    fun putFloat(context: Context, key: String, value: Float) =
        prefs(context).edit().putFloat(key, value).apply()
}
