/*
 * A RelativeLayout that switches one inflated layout between a looping Lottie loading animation,
 * an error or empty message with an image, and a retry button. loading() hides the message views
 * and starts the animation. error() fills in the message for a state code, chooses which extras to
 * show, then hides the animation view. hideError() shows the loading view again. A retry click
 * reaches the listener from setReloadClickListener only while the retry button is visible.
 */
package com.obvenia.common.view.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.obvenia.common.R

class MCLoadStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), MCLoadStateInterface {

    companion object {
        /**
         * These are the values for error()'s state argument. Any value other than 1 or 2 takes the
         * empty-data branch, the same as 0.
         */
        const val STATE_DATA_NULL: Int = 0 //空数据
        const val STATE_NET_ERROR: Int = 1 //网络错误
        const val STATE_DATA_NOT_LOGIN: Int = 2//未登录
    }

    private var lottieAnimationView: LottieAnimationView? = null

    init {
        // Passing this as the root attaches the inflated children to this view, which is why
        // findViewById on this view finds them.
        val view = LayoutInflater.from(context).inflate(R.layout.data_error_layout, this)
        initView(view)
    }

    override fun loading() {
        findViewById<TextView>(R.id.errorStateTv).visibility = View.GONE
        findViewById<TextView>(R.id.requestTv).visibility = View.GONE
        findViewById<ImageView>(R.id.errorIv).visibility = View.GONE
        findViewById<TextView>(R.id.errorStateTv).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.errorLoading).visibility = View.VISIBLE
        // The animation file is set again on every call, then loops until endAnimation cancels it.
        startAnimation()
    }

    override fun error(state: Int, tips: String?) {
        // Both string resources are format strings. tips replaces the default text only for the
        // network-error and not-logged-in states. The empty-data branch ignores tips and formats
        // with an empty string.
        when (state) {
            STATE_NET_ERROR -> {
                findViewById<TextView>(R.id.errorStateTv).text =
                    String.format(resources.getString(R.string.common_error_tv),tips ?: "网络异常连接")
                // Only the network-error state shows the retry button. It sets no image, so
                // errorIv keeps whatever image it showed before.
                findViewById<TextView>(R.id.requestTv).visibility = View.VISIBLE
            }
            STATE_DATA_NOT_LOGIN -> {
                findViewById<TextView>(R.id.errorStateTv).text =
                    String.format(resources.getString(R.string.common_error_tv),tips ?: "请先登录")
                findViewById<TextView>(R.id.requestTv).visibility = View.GONE
                findViewById<ImageView>(R.id.errorIv).setImageResource(R.mipmap.ic_data_nor)
            }
            else -> {
                findViewById<TextView>(R.id.errorStateTv).text =
                    String.format(resources.getString(R.string.common_nor_data), "")
                findViewById<TextView>(R.id.requestTv).visibility = View.GONE
                findViewById<ImageView>(R.id.errorIv).setImageResource(R.mipmap.ic_data_nor)
            }
        }
        // Runs after the branch for every state and hides the loading view. Stopping the animation
        // itself is left to endAnimation.
        findViewById<ImageView>(R.id.errorIv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorStateTv).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.errorLoading).visibility = View.GONE
    }

    override fun complete() {
    }

    //隐藏错误布局
    fun hideError(){
        // Shows the loading view without calling startAnimation, so it animates only if an
        // animation was already started.
        findViewById<ImageView>(R.id.errorIv).visibility = View.GONE
        findViewById<TextView>(R.id.errorStateTv).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.errorLoading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.requestTv).visibility = View.GONE
    }

    /**
     * Sets the message directly, skipping the format strings that error() uses.
     */
    fun text(text :String){
        findViewById<TextView>(R.id.errorStateTv).text = text
    }

    private fun initView(view: View) {
        lottieAnimationView = view.findViewById(R.id.errorLoading)

        findViewById<TextView>(R.id.requestTv).setOnClickListener(){
            // Because of the visibility check, clicks do nothing unless the last error() call was
            // for the network-error state.
            if(onReloadClickListener != null && findViewById<TextView>(R.id.requestTv).visibility == View.VISIBLE){
                onReloadClickListener?.onReloadClick()
            }
        }
    }

    /**
     * Stays null until setReloadClickListener is called. A later call replaces the earlier
     * listener.
     */
    private var onReloadClickListener: OnReloadClickListener? = null
    fun setReloadClickListener(onReloadClickListener: OnReloadClickListener){
        this.onReloadClickListener = onReloadClickListener
    }

    interface OnReloadClickListener{
        fun onReloadClick()
    }

    fun startAnimation() {
        // Plays with hardware rendering; endAnimation switches back to automatic rendering.
        lottieAnimationView?.setRenderMode(RenderMode.HARDWARE)
        lottieAnimationView?.setAnimation("animation-w1083-h1017.json")
        lottieAnimationView?.loop(true)
        lottieAnimationView?.playAnimation()
    }

    fun endAnimation() {
        lottieAnimationView?.setRenderMode(RenderMode.AUTOMATIC)
        // Stops playback but leaves the view's visibility unchanged.
        lottieAnimationView?.cancelAnimation()
    }
}
