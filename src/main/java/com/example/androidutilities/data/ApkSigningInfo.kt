/*
 * Holds one signing certificate's details, all as ready-to-show strings, including dates and
 * fingerprints.
 */
package com.example.androidutilities.data

data class ApkSigningInfo(
    val subject: String,
    val issuer: String,
    val validFrom: String,
    val validUntil: String,
    val sha1Fingerprint: String,
    val sha256Fingerprint: String,
    val signingSchemeVersion: String
)
