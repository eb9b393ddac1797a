/*
 * Closed set of the three kinds of input an edit field can accept.
 */
package com.seltafen.fitness.ui.cell

sealed class FDInputType {
    data class WholeNumber(val noOfDigits: Int) : FDInputType()
    data class Decimal(val digitsBeforeDecimal: Int, val digitsAfterDecimal: Int) : FDInputType()
    object AlphaNumerical : FDInputType()
}
