/*
 * Estimates a one-repetition maximum from a weight w lifted for r reps using one of seven
 * formulas, each a singleton keyed by a string. preferredFormula picks the formula from the
 * current user's override, then the trainer's workout config, then Brzycki.
 */
package com.seltafen.repository.platform.data.domain.util

import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.utils.dump
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.pow

sealed class OneRMFormula(val key: String) {
    abstract fun calculate(r: Int, w: Double): Double

    fun calculateRounded(r: Int, w: Double): Double {
        return roundToDecimalForth(calculate(r, w))
    }

    object Brzycki : OneRMFormula("brzycki") {
        // 1 RM = weight * (36 / (37 - Number of reps))
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100: 100*36/27 = 133.33; for r above 37 the denominator turns
            // negative and max clamps the result to 0.
            return max(0.0, w * (36 / (37 - r.toDouble())))
        }
    }

    object Epley : OneRMFormula("epley") {
        // 1 RM = w (1 + 0.0333r)
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100 gives 133.33, the same as Brzycki at ten reps.
            return max(0.0, w * (1 + r / 30.0))
        }
    }

    object Lander : OneRMFormula("lander") {

        // 1 RM = (100 * w) /(101.3 - 2.67123r)
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100: 10000/74.59 = 134.07.
            return max(0.0, (100 * w) / (101.3 - 2.67123 * r))
        }
    }

    object Lombardi : OneRMFormula("lombardi") {
        // 1 RM =  w * r^0.1
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100: 100*1.259 = 125.89; r=0 gives 0.
            return max(0.0, w * r.toDouble().pow(0.1))
        }
    }

    object Mayhew : OneRMFormula("mayhew") {
        // 1 RM =  (100 * w) / (52.2 + 41.9e^(-.055 r ) )
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100: 41.9*e^-0.55 = 24.17, so 10000/76.37 = 130.93.
            return max(0.0, (100 * w) / (52.2 + 41.9 * exp(-.055 * r)))
        }
    }

    object Wathan : OneRMFormula("wathan") {
        // 1 RM =  100w / (48.8 + 53.8e^(-.075 r ))
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100: 53.8*e^-0.75 = 25.41, so 10000/74.21 = 134.75.
            return max(0.0, (100 * w) / (48.8 + 53.8 * exp(-.075 * r)))
        }
    }

    /**
     * Its key keeps capitals, unlike the other lower-case keys, and fromKey matches keys exactly.
     */
    object OConner : OneRMFormula("OConner") {
        // 1 RM =  w * (1 + r * 0.025)
        override fun calculate(r: Int, w: Double): Double {
            // Example r=10, w=100: 100*1.25 = 125.
            return max(0.0, w * (1 + (r * 0.025)))

        }
    }

    companion object {


        private fun fromKey(f: String): OneRMFormula? {
            return when (f) {
                Brzycki.key -> Brzycki
                Epley.key -> Epley
                Lander.key -> Lander
                Lombardi.key -> Lombardi
                Mayhew.key -> Mayhew
                Wathan.key -> Wathan
                OConner.key -> OConner
                else -> {
                    null
                }
            }
        }

        fun preferredFormula(): OneRMFormula {
            // A non-blank user override wins outright: an unknown key such as "Epley" falls to
            // Brzycki without consulting the trainer's setting.
            UserRepository.currentUser?.user?.overrides?.rmFormula?.let {
                if (it.isNotBlank()) {
                    return fromKey(it) ?: Brzycki
                }
            }
            // Fall back to the trainer's configured formula, then to Brzycki
            val defaultKey = TrainerRepository.trainer?.trainer?.workoutConfig?.rmFormula
                ?.takeIf { it.isNotBlank() } ?: Brzycki.key
            // Example: a blank user override and trainer key "mayhew" gives Mayhew; both blank or
            // absent gives Brzycki.
            return fromKey(defaultKey) ?: Brzycki
        }

        fun testCompute(r: Int, w: Double) {
            // Logs the raw, unrounded result of every formula via format(2), for comparing them on
            // one input.
            dump("OneRMFormula Testing for inputs:: Reps:$r Weight:$w")
            dump("OneRMFormula Testing Brzycki: ${Brzycki.calculate(r, w).format(2)}")
            dump("OneRMFormula Testing Epley: ${Epley.calculate(r, w).format(2)}")
            dump("OneRMFormula Testing Lander: ${Lander.calculate(r, w).format(2)}")
            dump("OneRMFormula Testing Lombardi: ${Lombardi.calculate(r, w).format(2)}")
            dump("OneRMFormula Testing Mayhew: ${Mayhew.calculate(r, w).format(2)}")
            dump("OneRMFormula Testing Wathan: ${Wathan.calculate(r, w).format(2)}")
            dump("OneRMFormula Testing OConner: ${OConner.calculate(r, w).format(2)}")
        }
    }

}
