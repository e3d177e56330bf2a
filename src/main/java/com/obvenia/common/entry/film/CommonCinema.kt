/*
 * Holds one cinema's name, address, region, distance and map coordinates in a Serializable data
 * class.
 */
package com.obvenia.common.entry.film

import java.io.Serializable

/**
 * Omitted business hours default to empty strings and status to 1, though all three still accept
 * null.
 */
data class CommonCinema(
        val id: Int,
        var name: String,
        var address: String,
        val location: String,
        val province: String,
        val city: String,
        var distance: String,
        val longitude: Double,
        val latitude: Double,
        var bussiness_start_time: String? = "",
        var bussiness_end_time: String? = "",
        var status: Int? = 1
) :Serializable
