/*
 * Shows a film's details in a fixed-height dialog and drives the purchase flow that starts from
 * its buy button. The film is loaded through FilmViewModel on every resume, and its LiveData then
 * fills the inflated view. A buy tap goes through a sign-in check, then cinema confirmation, then
 * time selection, and ends in order creation. The flags for the confirmed cinema and the chosen
 * time live in SpHelper, so they persist between dialogs. Closing, order results and destruction
 * all report back through FilmDetailAction, and destruction also logs how long the page was
 * viewed.
 */
package com.obvenia.hot.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ScreenUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.entry.ClickEvent
import com.obvenia.common.entry.CreateTrade
import com.obvenia.common.entry.film.CreateOrderResponse
import com.obvenia.common.entry.film.FilmDetail
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.FilmViewModel
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.statistical.StatisticalMethod
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.widget.SubscribeDialogFragment
import com.obvenia.common.widget.SweepOrderDialogFragment
import com.obvenia.common.widget.timerdialog.CallBack
import com.obvenia.common.widget.timerdialog.DialogCallBack
import com.obvenia.common.widget.timerdialog.PickerDialogFragment
import com.obvenia.hot.R
import com.obvenia.hot.interfaces.FilmDetailAction

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Takes the film id to load and a FilmDetailAction that is told whenever the page should close.
 */
class FilmDetailDialogFragment(private val filmId: String, private val filmAction: FilmDetailAction) : DialogFragment() {
    private var filmDetail: FilmDetail? = null
    private lateinit var filmViewModel: FilmViewModel
    private lateinit var mDetailView: View
    private lateinit var diaLogFragment: PickerDialogFragment
    private lateinit var filmDetailActivity: FilmDetailActivity
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Together with setCanceledOnTouchOutside(false) below, neither the back key nor an
        // outside tap closes the dialog, so the close icon is the only way to dismiss it.
        isCancelable = false
        val builder = AlertDialog.Builder(context)
        mDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_film_detail, null, false)
        val card = mDetailView.findViewById<CardView>(R.id.vDialog)
        val cardParams = card.layoutParams
        // The card height is 75% of the screen height, so a 1920-pixel screen gives 1440.
        cardParams.height = (ScreenUtils.getScreenHeight() * 0.75).toInt()
        card.layoutParams = cardParams
        val alertDialog = builder.setView(mDetailView).create()
        mDetailView.findViewById<ImageView>(R.id.ivFilmClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishPage();
            }
        })
        // A transparent window background leaves only the card's own drawing visible.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    /**
     * Dismisses the dialog first and then tells the host to close.
     */
    private fun finishPage() {
        dismiss()
        filmAction.closePage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the host is a FilmDetailActivity; any other host makes this cast throw. Its
        // source and timing fields are read later for statistics.
        filmDetailActivity = activity as FilmDetailActivity;
        filmViewModel = ViewModelProviders.of(this).get(FilmViewModel::class.java)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FilmDialog)
    }

    /**
     * Because this runs on every resume, the film is requested again each time the dialog comes
     * back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        initView()
    }

    private fun initView() {
        filmViewModel.initFilm(context!!, filmId,true)
        filmViewModel.filmVM.observe(this, Observer<FilmDetail> {
            filmDetail = it
            rendView()
        })
    }

    /**
     * Does nothing until filmDetail has been loaded.
     */
    private fun rendView() {
        filmDetail?.let { film ->
            mDetailView.findViewById<SimpleDraweeView>(R.id.ivFilmPoster).setImageURI(film.image_url)
            mDetailView.findViewById<TextView>(R.id.tvFilmName).text = film.film_name
            mDetailView.findViewById<TextView>(R.id.tvFilmScore).text = film.score
            mDetailView.findViewById<TextView>(R.id.tvDirectorName).text = resources.getString(R.string.film_director) + film.director
            // Comma-separated genres are shown with slashes, so "Action,Drama" becomes
            // "Action/Drama".
            mDetailView.findViewById<TextView>(R.id.tvMovieGenre).text = resources.getString(R.string.film_type) + film.clazz.replace(",", "/")
            mDetailView.findViewById<TextView>(R.id.tvMovieTime).text = resources.getString(R.string.film_time) + film.length + resources.getString(R.string.film_length)
            mDetailView.findViewById<TextView>(R.id.tvReleaseTime).text = resources.getString(R.string.film_show) + film.release_date
            mDetailView.findViewById<TextView>(R.id.tvFilmActor).text = resources.getString(R.string.film_actor) + film.actor.replace(",", "/")
            // Builds the release date, a space, the zone and then the film_show text.
            mDetailView.findViewById<TextView>(R.id.tvFilmReleaseDate).text = film.release_date + " " + film.zone + resources.getString(R.string.film_show)
            mDetailView.findViewById<TextView>(R.id.tvFilmInformation).text = film.introduction
            var status =mDetailView.findViewById<ImageView>(R.id.ivFilmFavStatus).drawable
            // The favourite icon's drawable level mirrors fav_status; setFavIcon later flips it
            // between 0 and 1.
            status.level=film.fav_status.toInt()
            mDetailView.findViewById<TextView>(R.id.tvFilmPrice).text = film.ht_price
            // Any status other than 1 disables the buy button and relabels it, so bindEvent
            // attaches the purchase handler only for status 1.
            if (film.status != 1) {
                mDetailView.findViewById<TextView>(R.id.btnFilmBuy).isEnabled = false
                mDetailView.findViewById<TextView>(R.id.btnFilmBuy).text = resources.getString(R.string.film_down)
            } else {
                bindEvent()
            }
            mDetailView.findViewById<ImageView>(R.id.ivFilmFavStatus).onClick {
                //判断是否登录
                var isSign=MCUtils.noSign(context as BaseActivity,false)
                // Favouriting is sent only when noSign returns false.
                if (!isSign) {
                    setFav()
                }
            }
        }
    }

    /**
     * Only called from inside rendView's let block, so filmDetail is non-null when the click
     * handler runs.
     */
    private fun bindEvent() {
        mDetailView.findViewById<TextView>(R.id.btnFilmBuy).onClick {
            // The click is logged with event type "1002" before the sign-in check, so taps that
            // are later rejected are still counted.
            StatisticalMethod.clickEvent(ClickEvent(filmDetail!!.id,"1002",filmDetailActivity.source1?:"",filmDetailActivity.source2?:"",filmDetailActivity.source3?:"",filmDetailActivity.alias?:""))
            val isSign = MCUtils.noSign(context as BaseActivity,false)
            if (isSign) {
                return@onClick
            }
            val insure = SpHelper.insureCinema
            // A cinema that has not yet been confirmed sends the user to the shop dialog, and the
            // purchase stops here.
            if(insure.isNullOrEmpty()){
                showShopDialog()
                return@onClick
            }
            var timeEntry= SpHelper.hallTimeEntry
            //判断选择时间是否为空
            if(timeEntry==null) {
                chooseTime()
            }else {
                createOrder()
            }
        }
    }

    /**
     * 显示商店dialog
     *
     */
    private fun showShopDialog(){
        val nearbyCinema=SpHelper.nearbyCinema
        // Without a nearby cinema there is nothing to confirm, so only a toast is shown.
        if (nearbyCinema == null){
            ToastHelper.showLong(R.string.mr_nor_hall)
            return
        }
        val shopDialog=SubscribeDialogFragment(object :DialogCallBack{
            override fun initDialog(
                tvTitle: TextView,
                tvContent: TextView,
                cancel: TextView,
                confirm: TextView
            ) {
                tvContent.text = String.format(getString(R.string.confirm_shop_tip),nearbyCinema.name)
            }

            override fun confirm() {
                inSureCinema()
            }

            override fun cancel() {
                // Request code 1200 matches the branch handled in onActivityResult.
                MCRouterUtils.navigationActivityResult(filmDetailActivity,"/main/cabin",HashMap(),1200)
            }

        })
        fragmentManager?.let {
            it.beginTransaction().apply {
                // commitAllowingStateLoss lets the dialog be added even after the state is saved,
                // at the cost of losing it on restore.
                add(shopDialog,"shop_dialog")
                commitAllowingStateLoss()
            }
        }

    }

    /**
     * 确认选择商店
     *
     */
    private fun inSureCinema(){
        // Any non-empty value passes the check in bindEvent, so later purchases skip the shop
        // dialog.
        SpHelper.insureCinema = "1"
        val timeEntry= SpHelper.hallTimeEntry
        if(timeEntry != null) {
            createOrder()
        }else {
            chooseTime()
        }
    }


    /**
     * 选择时间
     *
     */
    private fun  chooseTime() {
        // Confirming a time goes straight to order creation; cancelling leaves the dialog as it
        // is.
        diaLogFragment=PickerDialogFragment(filmId,object: CallBack{
            override fun confirm() {
                createOrder()
            }
            override fun cancel() {
            }

        })
        fragmentManager?.let { it ->
            diaLogFragment.show(it, "dialog")
        }
    }
    /**
     * 创建电影订单
     *
     *
     */
    private fun createOrder() {
        // This local value hides the constructor's filmId. It uses the loaded detail's id, or ""
        // if nothing is loaded.
        val filmId = this.filmDetail?.id ?: ""
        filmViewModel.createOrder(context!!, filmId)
        filmViewModel.orderVM.observe(this, Observer<CreateOrderResponse> {
            if(it == null){
                // A null response clears the saved time, so the next buy opens the picker again.
                SpHelper.hallTimeEntry = null
            }else {
                val createTrade=CreateTrade(it.data.trade_id,filmDetailActivity.source1?:"",filmDetailActivity.source2?:"",filmDetailActivity.source3?:"",filmDetailActivity.alias?:"")
                StatisticalMethod.create(createTrade)
                var map = hashMapOf<String, Any>(
                    "filmId" to (this.filmDetail?.id ?: ""),
                    "orderId" to it.data.trade_id
                )
                // The order page opens only when there is a trade id.
                if (!TextUtils.isEmpty(it.data.trade_id)) {
                    MCRouterUtils.navigationActivity("/film_order/detail", map)
                }
            }
            // The host is asked to close whether the order succeeded or not.
            filmAction.closePage()
        })

    }

    fun setFav() {
        filmViewModel.setFilmFav(filmId)
        // The icon is flipped only after a non-null response, so a failed call leaves it
        // unchanged.
        filmViewModel.baseModel.observe(this,Observer<BaseResponse>{
            if (it!=null){
                setFavIcon()
            }
        })
    }
    //点击后设置icon状态
    private fun setFavIcon(){
        var statusIcon=mDetailView.findViewById<ImageView>(R.id.ivFilmFavStatus)
        var status=statusIcon.drawable.level
        // Subtracting from 1 flips 0 to 1 and 1 to 0.
        statusIcon.drawable.level=1-status
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            1200->{
                when(resultCode){
                    // Only result 1100 for request 1200 shows the change-cinema prompt; other
                    // codes are ignored.
                    1100->{
                        showInsureCinema()
                    }
                }
            }
        }

    }

    /**
     * 显示切换商店dialog
     *
     */
    private fun showInsureCinema(){
        // Mirrors showShopDialog but uses the confirm-style dialog; cancelling does nothing.
        val nearbyCinema=SpHelper.nearbyCinema
        if (nearbyCinema == null){
            ToastHelper.showShort(R.string.mr_nor_hall)
            return
        }
        val message=String.format(getString(R.string.cinema_change_tips),nearbyCinema.name)
        val shopDialog= SweepOrderDialogFragment(message,object : CallBack {
            override fun confirm() {
                inSureCinema()
            }

            override fun cancel() {
            }
        },getString(R.string.confirm_shop))
        fragmentManager?.let {
            it.beginTransaction().apply {
                add(shopDialog,"change_cinema")
                commitAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logs the viewing time before notifying the host, so closePage also runs when the
        // fragment is destroyed by any path other than the close icon.
        stateBehavior()
        filmAction.closePage()
    }

    private fun stateBehavior(trade_id : String = ""){
        filmDetail?.let {
            var leaveTime=System.currentTimeMillis()
            // The duration is in whole seconds, truncated; a start at 10,000 ms and a leave at
            // 25,500 ms gives 15.
            val duration=(leaveTime - filmDetailActivity.startTime) / 1000
            // Logs only when a film was loaded, and uses the activity's dataType as the event
            // type.
            StatisticalMethod.clickEvent(ClickEvent(it.id,filmDetailActivity.dataType?:"",filmDetailActivity.source1?:"",filmDetailActivity.source2?:"",filmDetailActivity.source3?:"",filmDetailActivity.alias?:"",duration))
        }
    }
}
