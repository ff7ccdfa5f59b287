/*
 * Plays a local video file full-screen in Compose through an ExoPlayer that draws into a
 * TextureView. The player is built once and follows the host lifecycle: it pauses on pause,
 * resumes on resume and is released on destroy or when it leaves composition. The end of
 * playback is reported through onFinishPlay. Taps anywhere go to onScreenClick. When the
 * configuration is skippable, a tap-catching overlay is added, and a skip button that also calls
 * onFinishPlay is shown if showSkipButton is true.
 */
package com.norvavex.bronline.game.ui.widget.utils

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.extension.IfTrue
import com.norvavex.bronline.game.core.extension.noRippleClickable
import com.norvavex.bronline.game.gui.videoplayer.VideoConfiguration
import com.norvavex.bronline.game.ui.widget.button.SkipButton

/**
 * Passed to SkipButton together with the white_80 color.
 */
const val ARROWS_ALPHA = 0.8f

@OptIn(UnstableApi::class)
@Composable
fun VideoPlayer(
    videoConfiguration: VideoConfiguration,
    context: Context,
    isPlaying: Boolean = true,
    showSkipButton: Boolean,
    onScreenClick: () -> Unit,
    onFinishPlay: () -> Unit
) {
    // Keyed on the file, so the Uri is rebuilt only when videoFile changes.
    val uri = remember(videoConfiguration.videoFile) {
        Uri.fromFile(videoConfiguration.videoFile)
    }

    // With no keys, the builder runs once, so the player keeps the first uri and the first
    // isPlaying value it saw.
    val exoPlayer = remember {
        ExoPlayer.Builder(context)
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(uri))
                // Fills the view while keeping the aspect ratio, cropping whatever overflows.
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                playWhenReady = isPlaying
                // prepare starts loading the media, so playback can begin as soon as playWhenReady
                // allows it.
                prepare()
            }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    val currentIsPlaying by rememberUpdatedState(isPlaying)

    // Keyed on the owner: a new owner gets a fresh observer, and onDispose detaches the old one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                // Reads the caller's latest isPlaying, not the one this effect first saw.
                Lifecycle.Event.ON_RESUME -> if (currentIsPlaying) exoPlayer.play()
                // After release the player can no longer play, so a later resume has no effect.
                Lifecycle.Event.ON_DESTROY -> exoPlayer.release()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    DisposableEffect(exoPlayer) { onDispose { exoPlayer.release() } }

    var playWhenReady by remember {
        mutableStateOf(false)
    }

    var readyToPlay by remember {
        mutableStateOf(false)
    }

    // Playback is only toggled once both flags are set
    val canStart = playWhenReady && readyToPlay

    // Re-runs on every change of either key. For example, if canStart is true and isPlaying flips
    // to false, the player pauses. While the host is paused, playback waits for its resume.
    LaunchedEffect(canStart, isPlaying) {
        if (canStart && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (isPlaying) exoPlayer.play() else exoPlayer.pause()
        }
    }

    // With the Unit key, the listener is attached once while this composable stays in composition.
    LaunchedEffect(Unit) {
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) readyToPlay = true
                // Fires only when playback reaches its natural end. The skip button calls
                // onFinishPlay on its own path.
                if (playbackState == Player.STATE_ENDED) {
                    onFinishPlay()
                }
            }
        })
    }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // Any tap on the container counts as a screen click.
                detectTapGestures(onTap = { onScreenClick() })
            },
    ) {
        // factory runs once and routes the player's output into the new TextureView. update runs
        // on recomposition and re-applies centered gravity after a post to the view's message
        // queue.
        AndroidView(
            factory = { ctx ->
                TextureView(ctx).also { textureView ->
                    exoPlayer.setVideoTextureView(textureView)
                    playWhenReady = true
                    textureView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                    )
                }
            },
            update = { textureView ->
                textureView.post {
                    val layoutParams = textureView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER
                    textureView.layoutParams = layoutParams
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onScreenClick)
        )

        // This full-size overlay sits above the video and takes its taps without a ripple.
        videoConfiguration.isSkippable IfTrue {
            Box(
                Modifier
                    .fillMaxSize()
                    .noRippleClickable(onClick = onScreenClick)
            )
            showSkipButton IfTrue {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                    // Pinned to the top end of the screen by the surrounding Box. Pressing it ends
                    // the video by calling onFinishPlay.
                    SkipButton(
                        Modifier.padding(end = dimensionResource(R.dimen._50wdp), top = dimensionResource(R.dimen._30wdp)),
                        R.color.white_80,
                        ARROWS_ALPHA,
                        onFinishPlay
                    )
                }
            }
        }
    }
}
