/*
 * Bottom-anchored dialog, reachable through the ARouter route, that lets the user choose how to
 * navigate. onStart reads the title argument and shows the Baidu and AutoNavi entries only when
 * MapUtils reports the matching package as installed. It then binds each entry to one MapCallback
 * method, followed by dismiss. The host must call setMapCallback before the user taps an entry,
 * because mapCallback is lateinit.
 */
package com.obvenia.common.widget

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obvenia.common.R
import com.obvenia.common.utils.MapUtils

@Route(path = MCRouterConstant.SELECT_MAP_DIALOG)
class SelectMapDialogFragment : DialogFragment() {

    /**
     * Tapping baiduMap, naviMap or route before setMapCallback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapCallback: MapCallback

    private lateinit var title: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The transparent window background lets the layout's own background and shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_select_map_dialog, container, false)
    }


    override fun onResume() {
        // Window attributes are set here, after the dialog exists, so the dialog spans the full
        // width, sits at the bottom and takes the height of its content.
        val params = dialog?.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        dialog?.window!!.attributes = params
        super.onResume()
    }

    override fun onStart() {
        super.onStart()

        // A missing title argument leaves the title text empty.
        title = arguments?.getString("title") ?: ""

        view!!.findViewById<TextView>(R.id.tvTitle).text = title

        val baiduInstalled = MapUtils.isInstalled(
            activity!!,
            MapUtils.BAIDUMAP_PACKAGENAME
        )
        if (baiduInstalled) {
            dialog?.findViewById<TextView>(R.id.baiduMap)?.visibility = View.VISIBLE
        } else if (!baiduInstalled) {
            dialog?.findViewById<TextView>(R.id.baiduMap)?.visibility = View.GONE
        }

        val naviInstalled = MapUtils.isInstalled(
            activity!!,
            MapUtils.AUTONAVI_PACKAGENAME
        )
        if (naviInstalled) {
            dialog?.findViewById<TextView>(R.id.naviMap)?.visibility = View.VISIBLE
        } else if (!naviInstalled) {
            dialog?.findViewById<TextView>(R.id.naviMap)?.visibility = View.GONE
        }

        dialog?.findViewById<TextView>(R.id.baiduMap)?.setOnClickListener {
            mapCallback.baidu()
            dismiss()
        }
        dialog?.findViewById<TextView>(R.id.naviMap)?.setOnClickListener {
            mapCallback.navi()
            dismiss()
        }
        // The route entry has no install check, so it keeps the visibility the layout gives it.
        dialog?.findViewById<TextView>(R.id.route)?.setOnClickListener {
            mapCallback.route()
            dismiss()
        }
        // Cancel closes the dialog without calling the callback.
        dialog?.findViewById<TextView>(R.id.cancel)?.setOnClickListener {
            dismiss()
        }
    }

    fun setMapCallback(mapCallback: MapCallback) {
        this.mapCallback = mapCallback
    }

    interface MapCallback {
        fun baidu()
        fun navi()
        fun route()
    }
}
