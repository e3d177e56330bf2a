/*
 * Base toolbar that, when constructed, gets a 6dp elevation on Lollipop and later and drops its
 * title margins and padding, so subclasses can lay out content edge to edge.
 */
package com.obvenia.common.widget.toolbar

import android.content.Context
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.R
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.SizeUtils

abstract class BaseToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = SizeUtils.dp2px(6f).toFloat()
        }

        setTitleMargin(0, 0, 0, 0)

        setPadding(0, 0, 0, 0)
    }
}
