/*
 * Holds two optional strings, privacy and legIntClaim, each null when omitted.
 */
package com.fenmelio.appconsentv3.ui.model

data class VendorUrlCore(
   val privacy: String? = null,
   val legIntClaim: String? = null
)
