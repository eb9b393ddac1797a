package com.seltafen.fitness

import android.app.Application
import androidx.work.Configuration
import com.seltafen.fitness.di.appModule
import com.seltafen.fitness.upload.uploadPendingFiles
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class FitnessApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@FitnessApplication)
            modules(appModule)
        }
        // Uploads left unfinished by an earlier run go on.
        runBlocking { uploadPendingFiles() }
    }

    /** WorkManager starts on first use (upload workers) with its default settings. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
