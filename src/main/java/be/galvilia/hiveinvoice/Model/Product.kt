/*
 * Holds one product's mutable fields, each with a default so it can be built without arguments;
 * toString joins reference and description with no separator.
 */
package be.galvilia.hiveinvoice.Model

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing this class.
 */
@Keep
data class Product(
        var PCMN:String = "",
        var active: String = "",
        var currency:String = "",
        var description: String = "",
        var id:String = "",
        var reference:String = "",
        var salePrice: Double = 0.0,
        var quantity: Int = 0,
        var unity:String = "",
        var vatRate:String = "",
        var vatRateNumber:String = ""
){  override fun toString() = reference+description}
