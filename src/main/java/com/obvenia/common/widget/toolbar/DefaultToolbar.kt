package com.obvenia.common.widget.toolbar

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.obvenia.common.R

/**
 * 默认标题栏：返回按钮关闭所在的 Activity，右侧可放文字（toolbarEndTv）或图标（toolbarEndIv）
 */
class DefaultToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : BaseToolbar(context, attrs, defStyleAttr) {

    private val endTv = TextView(context).apply {
        id = R.id.toolbarEndTv
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColor(context, R.color.black))
        setPadding(SizeUtils.dp2px(15f), 0, SizeUtils.dp2px(15f), 0)
        visibility = View.GONE
    }

    private val endIv = ImageView(context).apply {
        id = R.id.toolbarEndIv
        setPadding(SizeUtils.dp2px(15f), 0, SizeUtils.dp2px(15f), 0)
        visibility = View.GONE
    }

    /**
     * 右侧文字，setEndText 之后可点击
     */
    val endView: View?
        get() = endTv

    init {
        addView(endTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        addView(endIv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        val a = context.obtainStyledAttributes(attrs, R.styleable.DefaultToolbar)
        a.getDrawable(R.styleable.DefaultToolbar_toolbarEndIcon)?.let {
            endIv.setImageDrawable(it)
            endIv.visibility = View.VISIBLE
        }
        a.recycle()
        setNavigationIcon(R.drawable.ic_btn_back)
        setNavigationOnClickListener { (context as? Activity)?.finish() }
    }

    fun setEndText(text: String) {
        endTv.text = text
        endTv.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setNavigationImageIcon(@DrawableRes icon: Int) = setNavigationIcon(icon)

    fun setToolbarElevation(elevation: Float) {
        this.elevation = elevation
    }
}
