/*
 * Extends CallBack with initDialog, which receives four TextViews of a dialog.
 */
package com.obvenia.common.widget.timerdialog

import android.widget.TextView

interface DialogCallBack : CallBack {
    abstract fun initDialog(tvTitle : TextView,tvContent : TextView,cancel :TextView,confirm :TextView)
}
