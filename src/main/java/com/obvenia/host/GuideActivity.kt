/*
 * Shows a consent dialog first, and wires the guide pager only after the user confirms. Declining
 * ends the whole process. The three guide images are built into ImageViews before the dialog
 * appears. Leaving the guide, by the skip view or by the last-page rule in the scroll listener,
 * stores isNotFirstIn as true and opens MainActivity. onDestroy clears the back stack and every
 * remaining fragment, the dialog included.
 */
package com.obvenia.host

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ImageUtils
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.InitDialogFragment
import com.obvenia.common.widget.timerdialog.DialogCallBack
import kotlin.system.exitProcess

class GuideActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    /**
     * Set true when the pager starts settling and false when a new drag begins. The idle check
     * needs it false, so a swipe that settles onto the last page does not leave at once; leaving
     * needs a later drag on that page that returns to idle without settling.
     */
    private var settling: Boolean = false

    private val images = arrayOf(R.mipmap.ic_guide_1, R.mipmap.ic_guide_2, R.mipmap.ic_guide_3)

    /**
     * Filled once by addRecourse. Calling it again would add duplicate pages.
     */
    private val mList = ArrayList<ImageView>()

    override fun initView() {
        // Runs before the dialog, so the images are decoded even if the user then declines.
        addRecourse()
        val fragment = InitDialogFragment(
            object : DialogCallBack {
                override fun initDialog(tvTitle: TextView, tvContent: TextView, cancel: TextView, confirm: TextView) {
                    val content2 = SpannableString(getString(R.string.init_content_2))
                    val agreement1 = SpannableString(getString(R.string.init_agreement_1))
                    val agreement2 = SpannableString(getString(R.string.init_agreement_2))
                    // The span covers the whole agreement phrase, from 0 to its length, so tapping
                    // anywhere in it opens the web view with the service URL.
                    agreement1.setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val map = hashMapOf<String, Any>("url" to ObveNiaConstants.URL_SERVICE)
                            MCRouterUtils.navigationActivity("/web/webview", map)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                            ds.color = resources.getColor(R.color.terra_cotta)
                        }
                    }, 0, agreement1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    agreement2.setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            val map = hashMapOf<String, Any>("url" to ObveNiaConstants.URL_POLICY)
                            MCRouterUtils.navigationActivity("/web/webview", map)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                            ds.color = resources.getColor(R.color.terra_cotta)
                        }

                    }, 0, agreement2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The text is set, then appended in a fixed order: content 1, agreement 1,
                    // agreement 2, content 2.
                    tvContent.text = getString(R.string.init_content_1)
                    tvContent.append(agreement1)
                    tvContent.append(agreement2)
                    tvContent.append(content2)
                    // Without LinkMovementMethod, taps never reach the ClickableSpan onClick
                    // handlers.
                    tvContent.movementMethod = LinkMovementMethod.getInstance()
                }

                override fun confirm() {
                    accessPrivateAfter()
                }

                override fun cancel() {
                    finish()
                    // finish alone would only close this screen; exitProcess(0) stops the whole
                    // app.
                    exitProcess(0)
                }
            }
        )
        // The dialog is added by tag with no container and no back stack entry.
        supportFragmentManager.beginTransaction().run {
            add(fragment, "access_private")
            commit()
        }
    }

    /**
     * Pops every back stack entry, then removes each remaining fragment, including the consent
     * dialog. It runs while the fragment manager still lives, and the state may already be saved.
     */
    private fun clearDialog() {
        // The count is read once before the loop, because each immediate pop shrinks it.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        if (backStackEntryCount > 0) {
            for (i in 0 until backStackEntryCount) {
                supportFragmentManager.popBackStackImmediate()
            }
        }

        //清空所有Dialog
        if (supportFragmentManager.fragments.size > 0) {
            for (i in 0 until supportFragmentManager.fragments.size) {
                val fragment = supportFragmentManager.fragments[i]
                if (fragment != null) {
                    // commitAllowingStateLoss is used because this runs from onDestroy, where the
                    // state may already be saved and a plain commit would throw.
                    supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while the fragment manager is still usable.
        clearDialog()
        super.onDestroy()
    }

    /**
     * Called only from the dialog's confirm, so the pages and the skip view work only after
     * consent.
     */
    internal fun accessPrivateAfter() {
        val mAdapter = GuideAdapter(mList)
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // With three images the last index is 2. Navigation happens there only
                        // when idle is reached with settling false.
                        if (findViewById<ViewPager>(R.id.mViewPager).currentItem == mAdapter.count - 1 && !settling) {
                            SpHelper.isNotFirstIn = true
                            startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                            finish()
                        }
                    }
                    ViewPager.SCROLL_STATE_DRAGGING -> settling = false
                    ViewPager.SCROLL_STATE_SETTLING -> settling = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }
        })
        // Skipping does the same as finishing the guide, from any page.
        findViewById<TextView>(R.id.dumpToActivity).setOnClickListener {
            SpHelper.isNotFirstIn = true
            startActivity(Intent(this@GuideActivity, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Converts each image id, in array order, into a centre-cropped ImageView. That order is the
     * page order.
     */
    private fun addRecourse() {
        images.forEach {
            val view = ImageView(this)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageBitmap(ImageUtils.drawable2Bitmap(resources.getDrawable(it)))
            mList.add(view)
        }
    }


    /**
     * Keeps its own copy of the prebuilt views and never creates new ones. instantiateItem adds
     * the view for the position and returns it as the page key. destroyItem removes that same view
     * so it can be added again later.
     */
    class GuideAdapter(mList: ArrayList<ImageView>) : PagerAdapter() {

        private val mList = ArrayList<ImageView>()

        init {
            this.mList.addAll(mList)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // The key is the view itself, so an equality check matches each page to its key.
            return view == obj
        }

        override fun getCount(): Int {
            return mList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mList[position])
            return mList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(mList[position])
        }
    }
}
