/*
 * Drives JNIActivity and its renderer under Robolectric with no GL context, calling renderer
 * callbacks by hand and reading engine calls and crash reports back from Logcat. A shadow supplies
 * the extension string the renderer queries, and reset() clears it and the renderer's flag before
 * each test.
 */
package com.norvavex.bronline.game.core

import android.content.Intent
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JNIActivityTest.ShadowGLES20::class])
class JNIActivityTest {
    /** Gives the GPU's extension string, which Robolectric leaves null. */
    @Implements(GLES20::class)
    class ShadowGLES20 {
        companion object {
            /**
             * Class-level, so it outlives each test; reset() clears it first.
             */
            var extensions: String? = null

            /**
             * Ignores name and answers every glGetString query with the same string.
             */
            @Implementation
            @JvmStatic
            fun glGetString(name: Int): String? = extensions
        }
    }

    /**
     * Proxy answering every call with null; it only fills the renderer callbacks' GL10 parameter.
     */
    private val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
    private val config = object : EGLConfig() {}
    private val nick = System.getProperty("nick") ?: "Player"

    @Before
    fun reset() {
        // initialized sits on JNIRenderer itself, so it would carry over from the previous test's
        // activity.
        JNIRenderer.initialized = false
        ShadowGLES20.extensions = null
    }

    private fun launch(): JNIActivity =
        Robolectric.buildActivity(JNIActivity::class.java, Intent().putExtra("nick", nick)).setup().get()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun engineLogs() = logs("JNILib")

    /**
     * settings= is the start line's last field, so everything after it is the whole JSON.
     */
    private fun lastSettings() = JSONObject(engineLogs().last { it.startsWith("start") }.substringAfter("settings="))

    @Test
    fun startsEngineOnceOnGlThreadWithNickSizeAndSettings() {
        val activity = launch()
        val glView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GLSurfaceView
        val holder = shadowOf(glView).fakeSurfaceHolder
        // The GL thread's part: the renderer gets the surface, then the activity's own callback runs.
        activity.renderer.onSurfaceCreated(gl, config)
        activity.renderer.onSurfaceChanged(gl, 800, 480)
        // Skips the GLSurfaceView's own callback; calling the activity's twice checks that
        // initQueued lets only one init through.
        repeat(2) { holder.callbacks.filter { it !is GLSurfaceView }.forEach { it.surfaceChanged(holder, 0, 800, 480) } }
        val deadline = System.currentTimeMillis() + 5000
        // runInit is queued to the GL thread, so the test polls the logs every 10 ms for up to 5
        // s.
        while (engineLogs().none { it.startsWith("start") } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(200)
        val starts = engineLogs().filter { it.startsWith("start") }
        assertEquals(1, starts.size)
        // dpi=160 and density=1.0 are Robolectric's default mdpi screen; distribution=0 is STORE
        // from flavor store and buildType=1 is RELEASE from build type release, via uppercase and
        // valueOf.
        assertTrue(starts[0], starts[0].startsWith("start 800x480 dpi=160 density=1.0 version=1309 nick=$nick distribution=0 buildType=1 "))
        val settings = lastSettings()
        assertEquals(60, settings.getInt("fps"))
        assertEquals(3, settings.getInt("keyboardVersion"))
        assertEquals(100, settings.getInt("effvolume"))
    }

    @Test
    fun picksTextureFolderAndReportsMissingFramebufferFetch() {
        val activity = launch()
        // ViewModelProvider on the same activity returns the ViewModel the renderer was given, so
        // this flow shows the renderer's choice.
        val folder = ViewModelProvider(activity)[MainActivityViewModel::class.java].currentArchitectureFolder
        val reports = { logs("FirebaseCrashlytics").filter { it.startsWith("recordException") } }
        ShadowGLES20.extensions = "GL_OES_depth24 GL_KHR_texture_compression_astc_ldr"
        activity.renderer.onSurfaceCreated(gl, config)
        assertEquals("astc", folder.value)
        assertTrue(reports().single().contains("GL_EXT_shader_framebuffer_fetch not supported!"))

        ShadowGLES20.extensions = "GL_OES_depth24 GL_EXT_shader_pixel_local_storage"
        activity.renderer.onSurfaceCreated(gl, config)
        assertEquals("etc2", folder.value)
        ShadowGLES20.extensions = null
        activity.renderer.onSurfaceCreated(gl, config)
        assertEquals("etc2", folder.value)
        // Only the first onSurfaceCreated reported; the later ones, with pixel local storage or
        // with no extension string, added none.
        assertEquals(1, reports().size)
    }

    @Test
    fun seedsEachSettingsGroupOnceAndMapsWinterKeys() {
        val activity = launch()
        // A size must be known first, or runInit logs the size error and starts nothing, as the
        // last test shows.
        activity.renderer.onSurfaceChanged(gl, 800, 480)
        Preferences.putInteger(activity, "isWinterEnabled", 1)
        // Stored under snow_intensity_new but read back as snowIntensity, so preference keys and
        // JSON names differ.
        Preferences.putInteger(activity, "snow_intensity_new", 3)
        activity.renderer.runInit(activity)
        val first = lastSettings()
        assertEquals(1, first.getInt("isWinterEnabled"))
        assertEquals(3, first.getInt("snowIntensity"))
        assertEquals(1.0, first.getDouble("joysens"), 0.0)
        assertEquals(0, first.getInt("shad"))

        Preferences.putInteger(activity, "hud_style", 2)
        Preferences.putInteger(activity, "shadow_quality_new", 2)
        Preferences.putInteger(activity, "speaker_vol", 50)
        // runInit starts the engine again here, since a new start line must appear; in the app
        // only initQueued keeps it to one call.
        activity.renderer.runInit(activity)
        val second = lastSettings()
        assertEquals(2, second.getInt("hudStyle"))
        assertEquals(2, second.getInt("shad"))
        assertEquals(50, second.getInt("speakervol"))
    }

    @Test
    fun engineGetsNothingBeforeSizeOrStart() {
        val activity = launch()
        val renderer = activity.renderer
        renderer.runInit(activity)
        assertTrue(logs("FirebaseCrashlytics").any { it.contains("Error size GLSurface!") })
        renderer.onDrawFrame(gl)
        renderer.onSurfaceChanged(gl, 800, 480)
        renderer.onSurfaceChanged(gl, 1024, 600)
        assertEquals(emptyList<String>(), engineLogs())

        renderer.runInit(activity)
        renderer.onDrawFrame(gl)
        renderer.onSurfaceChanged(gl, 1280, 720)
        val calls = engineLogs()
        // The start uses 1024x600, the latest size given before starting, not the first.
        assertTrue(calls[0], calls[0].startsWith("start 1024x600 "))
        // Once started, a frame becomes step and a size change becomes resize, in that order.
        assertEquals(listOf("step", "resize 1280x720"), calls.drop(1))
    }
}
