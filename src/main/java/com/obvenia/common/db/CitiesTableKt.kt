@file:JvmName("CitiesTableKt")

package com.obvenia.common.db

fun getDefaultLocation(): CitiesTable {
    val longitude = 116.405285
    val latitude = 39.904989
    // location joins longitude, a comma and latitude, giving "116.405285,39.904989".
    return CitiesTable(110000, "北京", "$longitude,$latitude", longitude.toString(), latitude.toString(), false)
}

val defaultLocation: CitiesTable
    @JvmName("defaultLocation") get() = getDefaultLocation()
