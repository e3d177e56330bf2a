// Stand-in for OnAppFloatAnimator (EasyFloat, com.lzf.easyfloat.interfaces): animations played
// when a float appears and before it is removed.
package com.lzf.easyfloat.interfaces

import android.animation.Animator
import android.view.View

interface OnAppFloatAnimator {
    fun enterAnim(view: View): Animator?

    fun exitAnim(view: View): Animator?
}
