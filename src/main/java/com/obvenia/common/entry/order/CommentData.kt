/*
 * Bundles one CommentFilm with one Evaluate as a single read-only value.
 */
package com.obvenia.common.entry.order

data class CommentData(
    val film: CommentFilm,
    val evaluate: Evaluate)
