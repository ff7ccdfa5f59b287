/*
 * Describes one video to play: the file and whether skipping is allowed.
 */
package com.norvavex.bronline.game.gui.videoplayer

import java.io.File

data class VideoConfiguration(
    val videoFile: File,
    val isSkippable: Boolean,
)
