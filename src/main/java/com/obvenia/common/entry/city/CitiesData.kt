/*
 * Wraps the list of CitiesTable rows as a response payload.
 */
package com.obvenia.common.entry.city

import com.obvenia.common.db.CitiesTable

data class CitiesData(val cities: List<CitiesTable>)
