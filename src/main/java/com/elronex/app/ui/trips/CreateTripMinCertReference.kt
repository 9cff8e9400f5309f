/*
 * Function object that forwards each minCert string to CreateTripViewModel.setMinCert.
 */
package com.elronex.app.ui.trips

internal class CreateTripMinCertReference(private val receiver: CreateTripViewModel) : (String) -> Unit {
  override fun invoke(minCert: String) {
    receiver.setMinCert(minCert)
  }
}
