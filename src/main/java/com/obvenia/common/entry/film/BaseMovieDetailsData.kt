/*
 * Groups the film, price and use-time lists that together make up one movie's details.
 */
package com.obvenia.common.entry.film

data class BaseMovieDetailsData(val filmInfo: List<BaseMFilmInfo>, val priceInfo: List<BaseMPriceInfo>, val useTime: List<UseTime>)
