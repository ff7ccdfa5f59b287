package com.norvavex.bronline.game.core

import com.norvavex.bronline.BuildConfig

/** Where the build is distributed, from the build's flavor; the code goes to the engine. */
enum class DistributionType(val code: Int) {
    STORE(0),
    SITE(1);

    companion object {
        fun fromBuildConfig(): DistributionType = valueOf(BuildConfig.FLAVOR.uppercase())
    }
}
