/*
 * Pairs one text flag with a selection state; both properties are var, so callers can change them
 * in place.
 */
package com.obvenia.common.entry.search

data class TypeDataEntry(var isSelect : Boolean, var flag: String)
