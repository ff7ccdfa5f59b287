/*
 * Bridges a GLSurfaceView's GL thread to the native game through JNILib. onSurfaceCreated reads
 * the GL extension string, reports devices without framebuffer-fetch or pixel-local-storage
 * support, and tells the view model which texture folder to use. onSurfaceChanged stores the
 * surface size in mSavedSize, and runInit needs that size to call initialise. initialise writes
 * first-run defaults into Preferences, reads every setting back, packs them into JSON and starts
 * the native side. It then raises the static initialized flag. Only after that do onDrawFrame and
 * onSurfaceChanged forward steps and resizes to native code.
 */
package com.norvavex.bronline.game.core

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.DisplayMetrics
import android.util.Pair
import android.view.WindowManager
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.json.JSONObject

/**
 * When mainActivityViewModel is null, the texture folder is picked and logged but reported to no
 * one.
 */
class JNIRenderer(val mainActivityViewModel: MainActivityViewModel?) : GLSurfaceView.Renderer {
    /**
     * Exposed as a plain Java field. It stays null until the first onSurfaceChanged.
     */
    @JvmField
    var mSavedSize: Pair<Int, Int>? = null
    override fun onDrawFrame(gl: GL10) {
        // Until initialise has run, frames are drawn without any native step.
        if (initialized) JNILib.step()
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        // The latest surface size is kept for runInit. Once started, sizes reach native code
        // through resize.
        mSavedSize = Pair(width, height)
        if (initialized) JNILib.resize(width, height)
    }

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        val glExtensions = GLES20.glGetString(GLES20.GL_EXTENSIONS)
        crashlyticsLog("onSurfaceCreated with GL extensions: $glExtensions", "GL_RENDERER_TAG")
        // The exception is recorded only when the string is present and contains none of the four
        // extensions. Either way, setup continues.
        if (glExtensions != null && !glExtensions.contains("GL_ARM_shader_framebuffer_fetch") &&
            !glExtensions.contains("GL_EXT_shader_pixel_local_storage2") &&
            !glExtensions.contains("GL_EXT_shader_pixel_local_storage") &&
            !glExtensions.contains("GL_EXT_shader_framebuffer_fetch")
        ) {
            crashlyticsRecordNewException(
                Throwable("GL_EXTENSIONS is null or GL_ARM_shader_framebuffer_fetch or GL_EXT_shader_pixel_local_storage2 or GL_EXT_shader_pixel_local_storage or GL_EXT_shader_framebuffer_fetch not supported!").toString()
            )
        }
        // ASTC LDR support selects "astc". Any other case, including a null string, falls back to
        // "etc2".
        val folder = if (glExtensions != null && glExtensions.contains("GL_KHR_texture_compression_astc_ldr")) {
            "astc"
        } else {
            "etc2"
        }
        crashlyticsLog("Architecture Folder: $folder", "GL_RENDERER_TAG")
        mainActivityViewModel?.setCurrentArchitectureFolder(folder)
    }

    fun runInit(activity: JNIActivity) {
        // Without a prior onSurfaceChanged, native start is skipped and initialized stays false,
        // so onDrawFrame keeps doing nothing.
        if (mSavedSize != null) initialise(
            activity,
            mSavedSize!!.first, mSavedSize!!.second
        )
        else crashlyticsRecordNewException("Error size GLSurface!")
    }

    fun initialise(activity: JNIActivity, width: Int, height: Int) {
        // Each settings group is guarded by its own marker key, and -1 is treated as "never set".
        // The marker is written last, after the group's defaults, so later launches keep the
        // user's values.
        val valControl = Preferences.getInteger(activity, "IS_INIT_SETTING_CONTROL_updated")
        if (valControl == -1) {
            Preferences.putInteger(activity, "car_control_new", 0)
            Preferences.putFloat(activity, "car_control_sensibility_new", 1.0f)
            Preferences.putInteger(activity, "hud_style", 1)
            Preferences.putInteger(activity, "hud_version", 1)
            Preferences.putInteger(activity, "chat_version", 1)
            Preferences.putInteger(activity, "keyboard_version", 3)
            Preferences.putFloat(activity, "camSensX_new", 1.0f)
            Preferences.putFloat(activity, "camSensY_new", 1.0f)
            Preferences.putFloat(activity, "aimCamSensX_new", 1.0f)
            Preferences.putFloat(activity, "aimCamSensY_new", 1.0f)
            Preferences.putInteger(activity, "look_back_new", 1)
            Preferences.putInteger(activity, "IS_INIT_SETTING_CONTROL_updated", 1)
        }
        val valGraphic = Preferences.getInteger(activity, "IS_INIT_SETTING_GRAPHIC_new")
        if (valGraphic == -1) {
            Preferences.putInteger(activity, "value_of_resolution_new", 100)
            Preferences.putInteger(activity, "effect_quality_new", 1)
            Preferences.putInteger(activity, "water_quality_new", 0)
            Preferences.putInteger(activity, "shadow_quality_new", 0)
            Preferences.putInteger(activity, "reflection_on_car_new", 0)
            Preferences.putInteger(activity, "distance_new", 1)
            Preferences.putInteger(activity, "vegetation", 0)
            val window = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // The default frame rate is the display refresh rate truncated toward zero, so 59.94
            // Hz is stored as 59.
            Preferences.putInteger(
                activity,
                "fps_new",
                window.defaultDisplay.refreshRate.toInt()
            )
            Preferences.putInteger(activity, "ssaa_new", 0)
            Preferences.putInteger(activity, "IS_INIT_SETTING_GRAPHIC_new", 1)
        }
        val valSound = Preferences.getInteger(activity, "INIT_SETTING_SOUND_WITH_NEW_PARAM")
        if (valSound == -1) {
            Preferences.putInteger(activity, "all_sound_new", 100)
            Preferences.putInteger(activity, "speaker_vol", 100)
            Preferences.putInteger(activity, "mute_micro", 20)
            Preferences.putInteger(activity, "show_speakers", 1)
            Preferences.putInteger(activity, "show_voice_chat", 1)
            Preferences.putInteger(activity, "always_on_voice_chat", 1)
            Preferences.putInteger(activity, "radio_without_censorship", 0)
            // This key is written, and read again below, through JNIActivity.getContext() rather
            // than activity.
            Preferences.putInteger(JNIActivity.getContext(), "block_audio_thread", 0)
            Preferences.putInteger(activity, "INIT_SETTING_SOUND_WITH_NEW_PARAM", 1)
        }
        // Vegetation is checked again on its own because the graphics marker may already be set
        // while this key is missing. In that case the value is written as 0 and used directly.
        var vegetation = Preferences.getInteger(activity, "vegetation")
        if (vegetation == -1) { //vegetation
            Preferences.putInteger(activity, "vegetation", 0)
            vegetation = 0
        }
        val resolution = Preferences.getInteger(activity, "value_of_resolution_new")
        val effect = Preferences.getInteger(activity, "effect_quality_new")
        val water = Preferences.getInteger(activity, "water_quality_new")
        val shadow = Preferences.getInteger(activity, "shadow_quality_new")
        val refl = Preferences.getInteger(activity, "reflection_on_car_new")
        val distance = Preferences.getInteger(activity, "distance_new")
        val ssaa = Preferences.getInteger(activity, "ssaa_new")
        val fps = Preferences.getInteger(activity, "fps_new")
        // This method writes no default for maxFps, so whatever getInteger returns for a missing
        // key goes to native code.
        val maxFps = Preferences.getInteger(activity, "maxFps")
        val control = Preferences.getInteger(activity, "car_control_new")
        val joySens = Preferences.getFloat(activity, "car_control_sensibility_new")
        val camX = Preferences.getFloat(activity, "camSensX_new")
        val camY = Preferences.getFloat(activity, "camSensY_new")
        val sensAimX = Preferences.getFloat(activity, "aimCamSensX_new")
        val sensAimY = Preferences.getFloat(activity, "aimCamSensY_new")
        val lookBehind = Preferences.getInteger(activity, "look_back_new")
        val effvolume = Preferences.getInteger(activity, "all_sound_new")
        val speakerVol = Preferences.getInteger(activity, "speaker_vol")
        val muteMicro = Preferences.getInteger(activity, "mute_micro")
        val showSpeakers = Preferences.getInteger(activity, "show_speakers")
        val showVoiceChat = Preferences.getInteger(activity, "show_voice_chat")
        val alwaysOnVoiceChat = Preferences.getInteger(activity, "always_on_voice_chat")
        // The three-argument getInteger supplies an explicit fallback, 0 here, instead of the
        // missing-key value.
        val isFilterEnabledVal = Preferences.getInteger(activity, "radio_without_censorship", 0)
        val enableAudioThreadVal =
            Preferences.getInteger(JNIActivity.getContext(), "block_audio_thread", 0)
        // Same pattern as vegetation: a missing hud_version is repaired to 1 and the repaired
        // value is sent.
        var hudVersion = Preferences.getInteger(activity, "hud_version")
        if (hudVersion == -1) {
            Preferences.putInteger(activity, "hud_version", 1)
            hudVersion = 1
        }
        val hudStyle = Preferences.getInteger(activity, "hud_style", 1)
        val chatVersion = Preferences.getInteger(activity, "chat_version")
        val keyboardVersion = Preferences.getInteger(activity, "keyboard_version")
        // The winter settings are never written here. They rely only on their fallbacks: snow 1,
        // slip 0, enabled 0.
        val snowIntensity = Preferences.getInteger(activity, "snow_intensity_new", 1)
        val winterSlip = Preferences.getInteger(activity, "winter_slip_new", 0)
        val isWinterEnabled = Preferences.getInteger(activity, "isWinterEnabled", 0)

        // The value is typed Any because the catch branch yields Unit. Whatever results reaches
        // native code only through toString below.
        val jsonWithParameters: Any = try {
            JSONObject().apply {
                // The JSON keys follow the native side's names, not the preference keys. For
                // example, shadow_quality_new is sent as "shad" and always_on_voice_chat as
                // "notOffMicro".
                put("res", resolution)
                put("effect", effect)
                put("water", water)
                put("shad", shadow)
                put("refl", refl)
                put("dd", distance)
                put("vegetation", vegetation)
                put("ssaa", ssaa)
                put("fps", fps)
                put("maxFps", maxFps)
                //controls
                put("carcontrols", control)
                put("joysens", joySens)
                put("camSensX", camX)
                put("camSensY", camY)
                put("aimCamSensX", sensAimX)
                put("aimCamSensY", sensAimY)
                put("lookbehind", lookBehind)
                //sound
                put("effvolume", effvolume)
                put("speakervol", speakerVol)
                put("mutemicro", muteMicro)
                put("notOffMicro", alwaysOnVoiceChat)
                put("showspeakers", showSpeakers)
                put("showvoicechat", showVoiceChat)
                //hud
                put("hudStyle", hudStyle)
                put("hudVersion", hudVersion)
                put("chatVersion", chatVersion)
                put("keyboardVersion", keyboardVersion)
                //radio
                put("censoredRadio", isFilterEnabledVal)
                put("enableAudioThread", enableAudioThreadVal)
                //winter
                put("isWinterEnabled", isWinterEnabled)
                put("snowIntensity", snowIntensity)
                put("winterSlip", winterSlip)
                //api
                put("apiUrl", "https://api.game.example/client/")
                put("apiUserName", "")
                put("apiPassword", "")
                put("apiBackupUrl", "https://api-backup.game.example/client/")
                put("apiBackupUserName", "")
                put("apiBackupPassword", "")
                put("apiUserAgent", "MOl9ISIvsVFgqqVgDIBpVmf")
                put("loggerFileEnabled", false)
                put("loggerConsoleEnabled", false)
            }
        } catch (e: Exception) {
            crashlyticsRecordNewException("jsonWithParameters error, e: $e")
            Unit
        }
        // Both the settings JSON and the nickname are handed over as raw UTF-8 bytes, not Java
        // strings.
        val charset: Charset = StandardCharsets.UTF_8
        val settingsBytes = jsonWithParameters.toString().toByteArray(charset)
        val nickBytes = activity.nick.toByteArray(charset)
        val windowManager = JNIActivity.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getRealMetrics reports the full physical display, including areas taken by system bars.
        // Only densityDpi and density are sent on.
        windowManager.defaultDisplay.getRealMetrics(metrics)
        // The arguments are positional and must stay in this order for the native entry point. The
        // last two are numeric codes taken from the build configuration.
        JNILib.start(
            width,
            height,
            metrics.densityDpi,
            metrics.density,
            1309,
            nickBytes,
            settingsBytes,
            DistributionType.fromBuildConfig().code,
            BuildType.fromBuildConfig().code,
        )
        // The flag is set only after start returns, so step and resize never reach native code
        // before it has started.
        initialized = true
    }

    companion object {
        /**
         * The flag lives in the companion, so it is shared by every JNIRenderer instance and stays
         * true once any of them has started.
         */
        @JvmField
        var initialized = false
    }
}
