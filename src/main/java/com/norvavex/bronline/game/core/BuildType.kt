package com.norvavex.bronline.game.core

import com.norvavex.bronline.BuildConfig

/** The build's type; the code goes to the engine. */
enum class BuildType(val code: Int) {
    DEBUG(0),
    RELEASE(1);

    companion object {
        fun fromBuildConfig(): BuildType = valueOf(BuildConfig.BUILD_TYPE.uppercase())
    }
}
