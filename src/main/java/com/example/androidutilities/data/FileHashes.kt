/*
 * Groups one file's md5, sha1 and sha256 digest strings, returned together by calculateHash.
 */
package com.example.androidutilities.data

data class FileHashes(
    val md5: String,
    val sha1: String,
    val sha256: String
)
