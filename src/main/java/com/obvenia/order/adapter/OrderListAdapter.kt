/*
 * Binds each UiPayOrder to a list row and runs that row's payment countdown. convert switches on
 * trade_status to choose the action buttons, status label and selected state a row shows. For a
 * non-null order it then fills in the film, time, place and address text, the status color and the
 * refund button. Only unpaid orders (status 0) get a CountDown, which is held both in the
 * countdown TextView's tag and in the order. closeTimer stops it whenever the row shows another
 * status, and dispose stops every one the data still holds.
 */
package com.obvenia.order.adapter

import android.os.Build
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obvenia.common.entry.order.UiPayOrder
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.utils.CountDown
import com.obvenia.common.utils.CountDownInterface
import com.obvenia.order.R
import io.reactivex.observers.DisposableObserver
import java.util.Calendar
import java.util.Date

class OrderListAdapter(layoutResId: Int, data: List<UiPayOrder>) : BaseQuickAdapter<UiPayOrder, BaseViewHolder>(layoutResId, data)
{
	
	fun dispose(){
		// Walks the whole current data list and disposes each order's CountDown; orders that never
		// had one are skipped.
		for (index in 0 until this.data.size){
			if(this.data[index].countDown != null)this.data[index].countDown!!.dispose()
		}
	}

	override fun convert(helper: BaseViewHolder, uiPayOrder: UiPayOrder?)
	{
		val payOrder = uiPayOrder?.payOrder
		val tvStatus: TextView = helper.getView(R.id.tvStatus)
		val tvCountDown: TextView = helper.getView(R.id.tvCountDown)
		// A null uiPayOrder or payOrder makes this null, so it falls to the else branch and the
		// text block below is skipped.
		when(payOrder?.trade_status)
		{
			// Unpaid: only Cancel and Pay are shown, and this is the one status that keeps a
			// running countdown.
			0 ->
			{
				helper.getView<View>(R.id.tvEnter).visibility = View.GONE
				helper.getView<View>(R.id.tvAssess).visibility = View.GONE
				helper.getView<View>(R.id.tvCancel).visibility = View.VISIBLE
				helper.getView<View>(R.id.tvPay).visibility = View.VISIBLE
				tvStatus.isSelected = true
				tvStatus.visibility = View.VISIBLE
				tvStatus.text = Utils.getApp().getString(R.string.no_pay)

				setOrderItem(helper,true)

				val countDown: CountDown
				// The CountDown is kept in the view's tag and in the order, so rebinding the same
				// order to its holder reuses it. A holder bound to another order, or an order bound
				// to another holder, stops the old one and starts its own.
				if(tvCountDown.tag == null || tvCountDown.tag !== uiPayOrder?.countDown){
					// Stops whatever CountDown this recycled view still holds, then the order's
					// own previous one, so neither keeps updating a view it no longer owns.
					closeTimer(tvCountDown)
					uiPayOrder?.countDown?.dispose()
					tvCountDown.visibility = View.VISIBLE
					countDown = CountDown(tvCountDown.context,object : CountDownInterface
					{
						// adapterPosition is read when the countdown finishes, not at bind time,
						// so the event carries the row's position at that moment.
						override fun isComplete()
						{
							// 118: order payment timed out
							EventBusHelper.sendEvent(MCEvent(EventCode.CLOSE_ORDER,helper.adapterPosition))
						}
					})
					tvCountDown.tag = countDown
					uiPayOrder?.countDown = countDown
				}else{
					countDown = tvCountDown.tag as CountDown
				}
				// startCountDown runs only when isWait() is false; a reused timer that reports
				// true keeps its current subscription and is not restarted.
				if(!countDown.isWait()){
					// Total is effective_time minus 60, floored at 0: 900 gives 840, and 30 gives
					// 0.
					countDown.setTotal((payOrder.effective_time.toLong() - 60).let { if(it>0)it else 0 })
							.setTimeFormat(CountDown.CountDownFormat.Minute)
							.startCountDown(tvCountDown, object : DisposableObserver<String>()
							{
								// The countdown label is hidden when the count ends normally and
								// also on error, so a finished or failed timer leaves no text
								// behind.
								override fun onComplete()
								{
									tvCountDown.visibility = View.GONE

								}

								override fun onNext(t: String)
								{
									// Each tick shows the surplus string, a space, and the
									// formatted remaining time.
									tvCountDown.text = Utils.getApp().getString(R.string.surplus) + " " + t
								}

								override fun onError(e: Throwable)
								{
									tvCountDown.visibility = View.GONE
								}
							})
				}
			}
			// Paid: only the Enter button is shown.
			1 ->
			{
				closeTimer(tvCountDown)
				helper.getView<View>(R.id.tvEnter).visibility = View.VISIBLE
				helper.getView<View>(R.id.tvAssess).visibility = View.GONE
				helper.getView<View>(R.id.tvCancel).visibility = View.GONE
				helper.getView<View>(R.id.tvPay).visibility = View.GONE
				tvStatus.isSelected = true
				tvStatus.visibility = View.VISIBLE
				tvStatus.text = helper.itemView.context.getString(R.string.has_pay)
				setOrderItem(helper,true)
			}
			11 ->
			{
				closeTimer(tvCountDown)
				tvStatus.visibility = View.VISIBLE
				helper.getView<View>(R.id.tvEnter).visibility = View.VISIBLE
				helper.getView<View>(R.id.tvAssess).visibility = View.GONE
				helper.getView<View>(R.id.tvCancel).visibility = View.GONE
				helper.getView<View>(R.id.tvPay).visibility = View.GONE
				tvStatus.isSelected = true
				tvStatus.text = helper.itemView.context.getString(R.string.playing)
				// Context.getColor needs API 23; the block below the when sets the final color for
				// every status anyway.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					tvStatus.setTextColor(helper.itemView.context.getColor(R.color.terra_cotta))
				}
				setOrderItem(helper,true)
			}
			// Status 3 hides the Assess button and shows refund_1. Statuses 13, 15 and 16 show it
			// with order_complete, and is_appraise == 1 picks its label.
			3, 13, 15, 16 ->
			{
				closeTimer(tvCountDown)
				helper.getView<View>(R.id.tvEnter).visibility = View.GONE
				helper.getView<View>(R.id.tvCancel).visibility = View.GONE
				helper.getView<View>(R.id.tvPay).visibility = View.GONE
				helper.getView<TextView>(R.id.tvAssess).visibility = if (payOrder.trade_status == 3) View.GONE else View.VISIBLE
				tvStatus.visibility = View.VISIBLE
				if (payOrder.trade_status == 3)
				{
					tvStatus.text = mContext.getResources().getString(R.string.refund_1)
				}else
				{
					tvStatus.text = Utils.getApp().getString(R.string.order_complete)
					helper.getView<TextView>(R.id.tvAssess).text = if (payOrder.is_appraise == 1) "查看评价" else "评价"
				}
				setOrderItem(helper,false)
			}

			// These three statuses share one label and hide every action button.
			17, 18, 19 ->
			{
				closeTimer(tvCountDown)
				tvStatus.text = helper.itemView.context.getString(R.string.order_status_18)
				tvStatus.visibility = View.VISIBLE
				helper.getView<View>(R.id.tvEnter).visibility = View.GONE
				helper.getView<View>(R.id.tvAssess).visibility = View.GONE
				helper.getView<View>(R.id.tvCancel).visibility = View.GONE
				helper.getView<View>(R.id.tvPay).visibility = View.GONE
				tvStatus.isSelected = false
				setOrderItem(helper,false)
			}
			else ->
			{
				// Covers any unlisted status, including a null one, with no buttons and the
				// order_complete label.
				closeTimer(tvCountDown)
				helper.getView<View>(R.id.tvEnter).visibility = View.GONE
				helper.getView<View>(R.id.tvAssess).visibility = View.GONE
				helper.getView<View>(R.id.tvCancel).visibility = View.GONE
				helper.getView<View>(R.id.tvPay).visibility = View.GONE
				tvStatus.isSelected = false
				tvStatus.visibility = View.VISIBLE
				setOrderItem(helper,false)
				tvStatus.text = helper.itemView.context.getString(R.string.order_complete)
			}
		}

		if(payOrder != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// Statuses 11, 17, 18 and 19 are colored terra_cotta and every other status
				// brown_grey. This overrides the color set in the status-11 branch. Below API 23
				// the deprecated Resources.getColor is used instead.
				tvStatus.setTextColor(if (arrayOf<Int>(11, 17, 18, 19).contains(payOrder.trade_status)) helper.itemView.context.getColor(R.color.terra_cotta) else helper.itemView.context.getColor(R.color.brown_grey))
			} else{
				@Suppress("DEPRECATION")
				tvStatus.setTextColor(if (arrayOf<Int>(11, 17, 18,19).contains(payOrder.trade_status)) mContext.getResources().getColor(R.color.terra_cotta) else mContext.getResources().getColor(R.color.brown_grey))
			}

			// setGone shows the view when the flag is true: ivWarn for 17–19 and tvRefund for
			// 17–18, while tvRefundTips starts hidden. The ids passed to addOnClickListener are
			// reported through the adapter's child-click listener.
			helper.setText(R.id.tvMovieName, payOrder.film_name)
					.setText(R.id.tvTime, getTimeString(payOrder.trade_start_time.toLong(), payOrder.trade_end_time))
					.setText(R.id.tvPlace, payOrder.cinema_name+"（"+payOrder.hall_name+"）")
					.setText(R.id.tvAddress, payOrder.cinema_address)
					.setGone(R.id.ivWarn,arrayOf<Int>(17, 18,19).contains(payOrder.trade_status))
					.setGone(R.id.tvRefund,arrayOf<Int?>(17, 18).contains(payOrder.trade_status))
					.setGone(R.id.tvRefundTips,false)
					.addOnClickListener(R.id.tvEnter)
					.addOnClickListener(R.id.tvAssess)
					.addOnClickListener(R.id.tvCancel)
					.addOnClickListener(R.id.tvPay)
					.addOnClickListener(R.id.vOrder)
					.addOnClickListener(R.id.tvRefund)

			// Only statuses 17 and 18 get a styled refund button. refund_status 0 uses the active
			// stroke background with terra_cotta text, and any other value uses the _nor
			// background with brown_grey text.
			if (arrayOf<Int?>(17, 18).contains(payOrder.trade_status))
			{
				val backgroundId = if(payOrder.refund_status != 0)R.drawable.btn_refund_stroke_nor else R.drawable.btn_refund_stroke
				@Suppress("DEPRECATION")
				val textColor = if(payOrder.refund_status != 0) mContext.resources.getColor(R.color.brown_grey) else mContext.resources.getColor(R.color.terra_cotta)

				// Codes 0–5 each map to their own string, and any other code reuses refund_4.
				val text = when(payOrder.refund_status){
					0->mContext.getString(R.string.refund_0)
					1->mContext.getString(R.string.refund_1)
					2->mContext.getString(R.string.refund_2)
					3->mContext.getString(R.string.refund_3)
					4->mContext.getString(R.string.refund_4)
					5->mContext.getString(R.string.refund_5)
					else -> mContext.getString(R.string.refund_4)
				}
				// The refund tip appears only while refund_status is 0.
				helper.setBackgroundRes(R.id.tvRefund,backgroundId)
						.setText(R.id.tvRefund,text)
						.setTextColor(R.id.tvRefund,textColor)
						.setGone(R.id.tvRefundTips,payOrder.refund_status == 0)
			}

		}

	}

	/**
	 * Does nothing for a view that never held a CountDown. Otherwise it disposes that CountDown
	 * and blanks the text, but the tag still points at it.
	 */
	private fun closeTimer(textView: TextView){
		if(textView.tag == null)return
		(textView.tag as CountDown).dispose()
		textView.text = ""
	}

	/**
	 * Both arguments are epoch seconds, multiplied by 1000 for Date and read in the default time
	 * zone. The result has the form yyyy-MM-dd, two spaces, then start and end times. Month, day
	 * and minutes are zero-padded but hours are not, so 9:05 to 11:30 reads "9:05-11:30". Only the
	 * end's hour and minute appear.
	 */
	private fun getTimeString(startTime: Long, endTime: Long): String {
		val startDate = Date(startTime * 1000)
		val endDate = Date(endTime * 1000)
		val calendar1 = Calendar.getInstance()
		calendar1.time = startDate
		val calendar2 = Calendar.getInstance()
		calendar2.time = endDate

		return calendar1.get(Calendar.YEAR).toString() + "-" +
				(calendar1.get(Calendar.MONTH) + 1).let { if(it<10) "0$it" else it.toString()} +"-" +
				(calendar1.get(Calendar.DAY_OF_MONTH)).let { if(it<10) "0$it" else it.toString()} + "  " +
				calendar1.get(Calendar.HOUR_OF_DAY) + ":" +
				(calendar1.get(Calendar.MINUTE)).let { if(it<10) "0$it" else it.toString()} + "-" +
				calendar2.get(Calendar.HOUR_OF_DAY) + ":" +
				(calendar2.get(Calendar.MINUTE)).let { if(it<10) "0$it" else it.toString()}
	}

	/**
	 * Formats the device's current time as H:mm, with the minutes zero-padded.
	 */
	private fun getTipString(startTime: String): String
	{
		val calendar1 = Calendar.getInstance()
		return calendar1.get(Calendar.HOUR_OF_DAY).toString() + ":" +
				(calendar1.get(Calendar.MINUTE)).let { if(it<10) "0$it" else it.toString()}
	}

	/**
	 * Marks Cancel and Assess as selected together. The callers pass true for statuses 0, 1 and 11
	 * and false for all others.
	 */
	private fun setOrderItem(helper: BaseViewHolder,selected:Boolean){
		helper.getView<View>(R.id.tvCancel).isSelected = selected
		helper.getView<View>(R.id.tvAssess).isSelected = selected
	}
}
