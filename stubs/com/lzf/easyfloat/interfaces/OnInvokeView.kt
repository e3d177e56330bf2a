// Stand-in for OnInvokeView (EasyFloat, com.lzf.easyfloat.interfaces): receives the float's view
// once its layout is inflated.
package com.lzf.easyfloat.interfaces

import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View)
}
