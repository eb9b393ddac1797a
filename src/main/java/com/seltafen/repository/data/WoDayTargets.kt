/*
 * Wraps a list of ids as a value with data-class equality.
 */
package com.seltafen.repository.data

data class WoDayTargets(val ids: List<String>)
