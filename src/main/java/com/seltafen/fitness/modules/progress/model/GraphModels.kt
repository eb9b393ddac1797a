package com.seltafen.fitness.modules.progress.model

/** The graph's header: the latest value and its date, the change and the span it took. */
data class GraphHeaderModel(val value: String, val date: String, val change: String, val duration: String)

/** One date of the graph with its primary and, when recorded, secondary value. */
data class GraphMultiEntryModel(val date: String, val value1: Double, val value2: Double?)
