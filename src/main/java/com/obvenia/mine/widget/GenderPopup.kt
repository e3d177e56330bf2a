/*
 * Shows a bottom-anchored popup with a single non-cyclic wheel of three gender labels, preselected
 * from the stored user profile, and reports the chosen label to a SelectGender listener as an
 * integer code when the complete button is tapped. The constructor sets gravity and then calls
 * bindEvent, which fills the wheel through initData before setting the initial position, since
 * that position needs data to select into; any button tap then dismisses the popup.
 */
package com.obvenia.mine.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.obvenia.common.helper.SpHelper
import com.obvenia.mine.R
import com.zyyoona7.wheel.WheelView
import razerdp.basepopup.BasePopupWindow

class GenderPopup(context: Context, private val listener: SelectGender) : BasePopupWindow(context),
	View.OnClickListener {
	private lateinit var wvGender: WheelView<String>
	/**
	 * Throws NullPointerException if the user model, its data or user_gender is null; the value is
	 * used directly as a wheel index, so it relies on the codes 0, 1 and 2 matching the list order
	 * built in initData.
	 */
	private var wvGenderpostion=SpHelper.userModel?.data?.user_gender!!

	init {
		setPopupGravity(Gravity.BOTTOM)
		bindEvent()
	}

	override fun onCreateShowAnimation(): Animation {
		return getTranslateVerticalAnimation(1f, 0f, 50)
	}

	override fun onCreateDismissAnimation(): Animation {
		return getTranslateVerticalAnimation(0f, 1f, 50)
	}

	override fun onCreateContentView(): View {
		return createPopupById(R.layout.popup_gender)
	}

	private fun bindEvent() {
		findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
		findViewById<TextView>(R.id.tvComplete).setOnClickListener(this)
		wvGender = findViewById(R.id.wvGender)
		wvGender.setShowDivider(true)
		wvGender.setDividerHeight(1f)
		wvGender.setCyclic(false)
		initData()
		wvGender.setSelectedItemPosition(wvGenderpostion,true)
		wvGender.setOnWheelChangedListener(object : WheelView.OnWheelChangedListener{
			override fun onWheelScrollStateChanged(state: Int) {
			}

			override fun onWheelScroll(scrollOffsetY: Int) {
			}

			override fun onWheelItemChanged(oldPosition: Int, newPosition: Int) {
			}

			override fun onWheelSelected(position: Int) {
			}
		})
		wvGender.setOnWheelChangedListener(object : WheelView.OnWheelChangedListener{
			override fun onWheelScrollStateChanged(state: Int) {
			}

			override fun onWheelScroll(scrollOffsetY: Int) {
			}

			override fun onWheelItemChanged(oldPosition: Int, newPosition: Int) {
			}

			override fun onWheelSelected(position: Int) {
			}
		})
	}

	private fun initData(){
		val list = ArrayList<String>()
		list.add("保密")
		list.add("男")
		list.add("女")
		wvGender.setData(list)

	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.tvComplete -> {
				when (wvGender.selectedItemData){
					"保密"-> listener.changeGender(0)
					"女"-> listener.changeGender((2))
					else-> listener.changeGender(1)
				}
			}
		}
		// Runs for both buttons, so cancel only closes the popup while complete reports the code
		// first.
		dismiss()
	}
	/**
	 * 性别监听接口
	 */
	interface SelectGender {
		fun changeGender(gender: Int)
	}
}
