/*
 * Defines a LitePal-stored city row whose location is "longitude,latitude", plus a fixed default
 * city.
 */
package com.obvenia.common.db

import java.io.Serializable

import org.litepal.crud.LitePalSupport

data class CitiesTable(var city_code: Int, var city: String, var location: String, var longitude: String, var latitude: String, var isChecked: Boolean = false) : LitePalSupport(), Serializable

fun getDefaultLocation(): CitiesTable {
    val longitude = 116.405285
    val latitude = 39.904989
    // Stores location as "116.405285,39.904989", with the two parts also stored in separate
    // fields.
    return CitiesTable(110000, "北京", "$longitude,$latitude", longitude.toString(), latitude.toString(), false)
}

val defaultLocation: CitiesTable
    /**
     * The getter builds a new object on each read. JvmName avoids a JVM signature clash with the
     * getDefaultLocation() function above.
     */
    @JvmName("defaultLocation") get() = getDefaultLocation()
