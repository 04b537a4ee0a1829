/*
 * Application class that also acts as the CameraX configuration provider, supplying the default
 * Camera2-based CameraX configuration.
 */
package com.obveren.attendance.self

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.obveren.attendance.base.BaseApplication

class App : BaseApplication(), CameraXConfig.Provider {

    override fun onCreate() {
        super.onCreate()
    }

    override fun getCameraXConfig(): CameraXConfig = Camera2Config.defaultConfig()
}
