package com.norvavex.bronline.game.core

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel

/**
 * The game's start: shows a full-screen GLSurfaceView that renders through JNIRenderer and, once
 * the surface has its size, runs the renderer's init on the GL thread.
 */
class JNIActivity : ComponentActivity(), SurfaceHolder.Callback {
    lateinit var nick: String
        private set
    lateinit var renderer: JNIRenderer
        private set
    private lateinit var glSurfaceView: GLSurfaceView
    private var initQueued = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        nick = intent.getStringExtra(EXTRA_NICK).orEmpty()
        renderer = JNIRenderer(ViewModelProvider(this)[MainActivityViewModel::class.java])
        glSurfaceView = GLSurfaceView(this).apply {
            setEGLContextClientVersion(2)
            setRenderer(renderer)
            // Added after the GLSurfaceView's own callback, so surfaceChanged here runs once the
            // renderer has been given the surface size.
            holder.addCallback(this@JNIActivity)
        }
        setContentView(glSurfaceView)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (initQueued) return
        initQueued = true
        glSurfaceView.queueEvent { renderer.runInit(this) }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit

    override fun onPause() {
        super.onPause()
        glSurfaceView.onPause()
    }

    override fun onResume() {
        super.onResume()
        glSurfaceView.onResume()
    }

    companion object {
        const val EXTRA_NICK = "nick"
        private lateinit var instance: JNIActivity

        @JvmStatic
        fun getContext(): Context = instance
    }
}
