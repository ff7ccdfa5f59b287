package com.norvavex.bronline.launcher.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MainActivityViewModel : ViewModel() {
    private val _currentArchitectureFolder = MutableStateFlow<String?>(null)

    /** The texture folder ("astc" or "etc2") that the GL thread picked. */
    val currentArchitectureFolder: StateFlow<String?> = _currentArchitectureFolder

    fun setCurrentArchitectureFolder(folder: String) {
        _currentArchitectureFolder.value = folder
    }
}
