package com.seltafen.fitness.support.utils

/** Each word with its first letter upper-cased and the rest lower-cased: "upper BODY" -> "Upper Body". */
fun String.camelCase(): String =
    split(" ").joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }
