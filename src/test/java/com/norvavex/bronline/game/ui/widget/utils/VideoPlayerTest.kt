/*
 * Exercises the VideoPlayer composable under Robolectric with a generated WAV tone as the video,
 * stepping the main looper by hand so playback advances. Counters record the screen-click and
 * finish callbacks, and a Compose state feeds isPlaying.
 */
package com.norvavex.bronline.game.ui.widget.utils

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.norvavex.bronline.game.gui.videoplayer.VideoConfiguration
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * Kept so tests can pause and resume the activity.
     */
    private val controller: ActivityController<ComponentActivity> = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Read inside setContent, so changing it recomposes VideoPlayer with the new isPlaying.
     */
    private val playing = mutableStateOf(true)
    private var clicks = 0
    private var finishes = 0

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper in small steps, as playback needs, for up to the given steps or until finished. */
    private fun play(steps: Int = 3000) {
        // Each step is 10 ms of looper time plus 1 ms of real sleep; 3000 steps give 30 s,
        // play(100) gives 1 s.
        repeat(steps) { if (finishes > 0) return; idle(10); Thread.sleep(1) }
    }

    /** A short PCM WAV tone. */
    private fun wav(seconds: Double): File {
        // Mono 16-bit samples at 8000 Hz: 0.25 s gives 2000 samples, 4000 data bytes and a
        // 4044-byte buffer.
        val n = (seconds * 8000).toInt()
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus the 8 bytes of RIFF and this field.
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVE".toByteArray())
        // PCM format 1, one channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2, 16 bits.
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(n * 2)
        // A sine at 0.3 radians per sample, amplitude 8000, inside the 16-bit range.
        repeat(n) { b.putShort((Math.sin(it * 0.3) * 8000).toInt().toShort()) }
        return File(activity.cacheDir, "tone.wav").apply { writeBytes(b.array()) }
    }

    private fun show(skippable: Boolean, showSkipButton: Boolean, seconds: Double = 0.25): View {
        val configuration = VideoConfiguration(wav(seconds), skippable)
        activity.setContent {
            VideoPlayer(configuration, activity, playing.value, showSkipButton, { clicks++ }, { finishes++ })
        }
        idle(100)
        // The Compose host view is the content frame's first child.
        return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    }

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)); idle(10)
        // The up comes 10 ms after the down at the same point, then 400 ms pass for the click to
        // be handled.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0)); idle(400)
    }

    /** Inside the skip button's arrows: 50dp from the end and 30dp from the top, at mdpi. */
    private fun tapSkipButton(view: View) = tap(view, view.width - 60f, 40f)

    @Test
    fun tapCallsOnScreenClickAndNaturalEndCallsOnFinishPlay() {
        val view = show(skippable = false, showSkipButton = false)
        tap(view, 100f, 200f)
        assertEquals(1, clicks)
        play()
        assertEquals(1, finishes)
    }

    @Test
    fun skipButtonShowsOnlyWhenSkippableWithShowSkipButton() {
        // Held so the 5 s clips never end on their own; the only finish comes from the skip tap.
        playing.value = false
        val view = show(skippable = true, showSkipButton = true, seconds = 5.0)
        // A skip tap finishes without also counting as a screen click.
        tapSkipButton(view)
        assertEquals(0 to 1, clicks to finishes)
        tap(view, 100f, 200f)
        assertEquals(1 to 1, clicks to finishes)

        // Without showSkipButton the same spot counts as a screen click, so no button is there.
        show(skippable = true, showSkipButton = false, seconds = 5.0).let(::tapSkipButton)
        assertEquals(2 to 1, clicks to finishes)
        // Nor is there one when the video is not skippable.
        show(skippable = false, showSkipButton = true, seconds = 5.0).let(::tapSkipButton)
        assertEquals(3 to 1, clicks to finishes)
    }

    /**
     * Shows a held 3 s video and lets it load. Under Robolectric, playback that starts while the
     * player is still loading can end at once, so the cases below start it only after this.
     */
    private fun showLoaded() {
        playing.value = false
        show(skippable = false, showSkipButton = false, seconds = 3.0)
        play(100)
    }

    @Test
    fun isPlayingFalseHoldsPlaybackAndTrueLetsItEnd() {
        showLoaded()
        playing.value = true
        // Half a second of play, then held; a whole 30 s more still doesn't finish the 3 s clip.
        play(50)
        playing.value = false
        play()
        assertEquals(0, finishes)
        playing.value = true
        play()
        assertEquals(1, finishes)
    }

    @Test
    fun pausesOnPauseAndResumesOnResume() {
        showLoaded()
        controller.pause()
        playing.value = true
        // Lifecycle pause wins over isPlaying true.
        play()
        assertEquals(0, finishes)
        controller.resume()
        play(50)
        controller.pause()
        play()
        assertEquals(0, finishes)
        controller.resume()
        play()
        assertEquals(1, finishes)
    }

    @Test
    fun leavingCompositionReleasesThePlayer() {
        showLoaded()
        playing.value = true
        idle(10)
        // Removing VideoPlayer from the composition must stop it, so no finish comes later.
        activity.setContent {}
        play()
        assertEquals(0, finishes)
    }
}
