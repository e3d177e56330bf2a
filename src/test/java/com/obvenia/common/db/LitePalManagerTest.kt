/*
 * Robolectric tests of LitePalManager against its database, with one test for each kind of record:
 * search history, cities, splash images and messages. Each test saves records and reads them back.
 */
package com.obvenia.common.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LitePalManagerTest {

    @Test
    fun searchHistoryKeepsOneRowPerNameAndClearsByType() {
        LitePalManager.saveHistoricalSearch("星际", 1)
        // Saving the same name twice under type 1 must leave one row.
        LitePalManager.saveHistoricalSearch("星际", 1)
        LitePalManager.saveHistoricalSearch("深海", 2)
        assertEquals(listOf("星际"), LitePalManager.getHistoricalSearchText(1).map { it.name })
        // deleteHistoricalSearch returns the number of rows removed, and it removes only type 1,
        // so the type 2 row survives.
        assertEquals(1, LitePalManager.deleteHistoricalSearch(1))
        assertTrue(LitePalManager.getHistoricalSearchText(1).isEmpty())
        assertEquals(1, LitePalManager.getHistoricalSearchText(2).size)
    }

    @Test
    fun citiesAreKeptOncePerCodeAndFoundByNamePrefix() {
        LitePalManager.saveCities(CitiesTable(310000, "上海市", "121.47,31.23", "121.47", "31.23"))
        // A second city with the same code is not stored, so lookups still return the first city's
        // data.
        LitePalManager.saveCities(CitiesTable(310000, "沪", "0,0", "0", "0"))
        val found = LitePalManager.getCities("上海市")!!
        // The city field is expected to be the saved name without its last character.
        assertEquals("上海", found.city)
        assertEquals("121.47,31.23", found.location)
        assertEquals(310000, LitePalManager.getCities("上")!!.city_code)
        // Neither the name of the discarded second city nor an empty prefix matches anything.
        assertNull(LitePalManager.getCities("沪"))
        assertNull(LitePalManager.getCities(""))
    }

    @Test
    fun splashRowsAreReplacedAndOneIsPicked() {
        assertNull(LitePalManager.getSplash())
        LitePalManager.saveSplash(arrayListOf(SplashTable().apply { image_url_xs = "a" }, SplashTable().apply { image_url_xs = "b" }))
        // Each save replaces all earlier splash rows, so only c can be picked.
        LitePalManager.saveSplash(arrayListOf(SplashTable().apply { image_url_xs = "c" }))
        assertEquals("c", LitePalManager.getSplash()!!.image_url_xs)
        // Saving an empty list removes every row, and getSplash then returns null.
        LitePalManager.saveSplash(arrayListOf())
        assertNull(LitePalManager.getSplash())
    }

    @Test
    fun aKnownMessageTakesItsNewFlagsOnItsOwnRow() {
        LitePalManager.newMessage(MessageTable(1, 0, 0))
        LitePalManager.newMessage(MessageTable(2, 1, 1))
        // Message 1 arrives again with new flags, and its own row takes them instead of a
        // duplicate row being added.
        LitePalManager.newMessage(MessageTable(1, 1, 0))
        assertTrue(LitePalManager.getMessageIsCommit("1"))
        LitePalManager.updateIsReadMessage(MessageTable(1, 1, 1))
        assertTrue(LitePalManager.getMessageRead())
        // Page 1 lists the two messages, newest id first.
        assertEquals(listOf(2L, 1L), LitePalManager.getListPage(1).data.map { it.messageId })
    }
}
