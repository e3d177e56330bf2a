// Stand-in for anko (org.jetbrains.anko): the backgroundResource view property (set only; a view
// cannot tell which resource its background came from).
package org.jetbrains.anko

import android.view.View

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)
