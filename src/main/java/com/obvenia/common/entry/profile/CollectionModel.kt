/*
 * Carries a nullable FavResponse, a state defaulting to 1 and a message defaulting to empty.
 */
package com.obvenia.common.entry.profile

class CollectionModel(
        var favResponse: FavResponse?,var state: Int = 1,var msg:String = ""
) {
}
