package com.seltafen.fitness.support.common

/** Base of the app's data models. */
abstract class Model
