/*
 * Cinema record, Serializable so it can be passed as an intent or router extra; status defaults to
 * 1.
 */
package com.obvenia.gaodemap.entry

import java.io.Serializable

data class GaodeCinema(
    val id: Int,
    val name: String,
    val address: String,
    val location: String,
    val province: String,
    val city: String,
    var distance: String,
    val longitude:Double,
    val latitude:Double,
    val status: Int? = 1
) : Serializable
