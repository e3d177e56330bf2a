/*
 * Builds and shows a second AlertDialog holding content. Its confirm button opens this app's
 * details page in system settings, and its cancel button just closes.
 */
package com.obvenia.common.widget

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

class PermissionDialog(context: Context, var content: String) : AlertDialog(context) {

    var mContext: Context
    lateinit var permissionDialog: AlertDialog

    init {
        mContext = context
    }

    fun setting() {
        // Each call builds a new dialog and replaces the one held in permissionDialog.
        permissionDialog = AlertDialog.Builder(mContext).setMessage(content)
            .setPositiveButton("确定", DialogInterface.OnClickListener { di, i ->
                // 跳转到应用设置界面
                val intent = Intent()
                // NEW_TASK lets the settings screen start from a context that may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // From API 9 the standard app-details action with a package URI is used. The
                // else-if branch targets the settings class directly for API 8 and below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", context.packageName, null)
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.action = Intent.ACTION_VIEW
                    intent.setClassName(
                        "com.android.settings",
                        "com.android.settings.InstalledAppDetails"
                    )
                    intent.putExtra(
                        "com.android.settings.ApplicationPkgName",
                        context.packageName
                    )
                }
                context.startActivity(intent)
                // Here dismiss() refers to the enclosing PermissionDialog; the builder's dialog
                // closes itself when one of its buttons is pressed.
                dismiss()
            })
            .setNegativeButton("取消", DialogInterface.OnClickListener { di, i -> dismiss() }).create()

        permissionDialog.show()
        // Button colors are set after show(), because AlertDialog creates its buttons only then.
        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(Color.parseColor("#008577"))
        permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(Color.parseColor("#008577"))
    }

}
