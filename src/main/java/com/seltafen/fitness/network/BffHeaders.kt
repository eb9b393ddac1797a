/*
 * HTTP header names for backend requests, kept as constants so the code that sets and reads them
 * spells them one way.
 */
package com.seltafen.fitness.network

const val HEADER_FB_PROJECT = "fb-project"
const val HEADER_OS_NAME = "os-name"
const val HEADER_CLIENT_NAME = "client-name"
const val HEADER_CLIENT_VERSION = "client-version"
const val HEADER_CLIENT_VERSION_NUMBER = "client-version-number"
const val HEADER_OS_VERSION = "os-version"
const val HEADER_IS_COMMON_APP = "is-common-app"
const val HEADER_TIMEZONE = "timezone"
const val HEADER_LOCALE = "locale"
const val HEADER_PURCHASES = "purchases"
