package com.seltafen.fitness.di

import org.koin.dsl.module

/** Every view model and object the app obtains through Koin. */
val appModule = module {
}
