// Stand-in for the native game engine, which is not part of this project: it takes the calls
// JNIRenderer makes and logs what it receives.
package com.norvavex.bronline.game.core

import android.util.Log

object JNILib {
    private const val TAG = "JNILib"

    @JvmStatic
    fun start(
        width: Int,
        height: Int,
        densityDpi: Int,
        density: Float,
        version: Int,
        nick: ByteArray,
        settings: ByteArray,
        distributionType: Int,
        buildType: Int,
    ) {
        Log.i(
            TAG,
            "start ${width}x$height dpi=$densityDpi density=$density version=$version " +
                "nick=${String(nick, Charsets.UTF_8)} distribution=$distributionType buildType=$buildType " +
                "settings=${String(settings, Charsets.UTF_8)}"
        )
    }

    @JvmStatic
    fun step() {
        Log.v(TAG, "step")
    }

    @JvmStatic
    fun resize(width: Int, height: Int) {
        Log.i(TAG, "resize ${width}x$height")
    }
}
