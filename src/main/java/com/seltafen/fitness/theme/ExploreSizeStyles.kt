/*
 * Declares a class whose companion object currently holds no members.
 */
package com.seltafen.fitness.theme

class ExploreSizeStyles {
    companion object {

    }
}
