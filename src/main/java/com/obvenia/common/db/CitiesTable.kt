package com.obvenia.common.db

import java.io.Serializable

import org.litepal.crud.LitePalSupport

/**
 * location holds "longitude,latitude" in one string, as built in getDefaultLocation.
 */
data class CitiesTable(var city_code: Int, var city: String, var location: String, var longitude: String, var latitude: String, var isChecked: Boolean = false) : LitePalSupport(), Serializable
