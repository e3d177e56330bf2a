/*
 * Pairs a possibly null BannerEntry with a state, which defaults to 1, and a message.
 */
package com.obvenia.common.banner

data class BannerModel(val bannerEntry: BannerEntry?, val state: Int = 1, val msg: String = "")
