package com.seltafen.fitness

import android.app.Application
import com.seltafen.fitness.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class FitnessApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@FitnessApplication)
            modules(appModule)
        }
    }
}
