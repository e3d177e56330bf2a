/*
 * Asks for camera, location, phone state and storage permissions in one EasyPermissions request,
 * with the camera rationale string and CAMERA_CODE. permission is the entry point.
 * cameraPermission builds the list and asks only when hasCameraPermission returns false.
 */
package com.obvenia.common.utils

import android.Manifest

import com.obvenia.common.R
import com.obvenia.common.base.BaseActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 权限管理
 */
object PermissionUtils {

    private const val CAMERA_CODE = 100
    private const val LOCATION_CODE = 101
    private const val PHONE_CODE = 102
    private const val WRITE_STORAGE_CODE = 103
    private const val READ_STORAGE_CODE = 104

    fun permission(activity: BaseActivity) {
        cameraPermission(activity)
    }

    @AfterPermissionGranted(CAMERA_CODE)
    private fun cameraPermission(activity: BaseActivity) {
        val perms = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!hasCameraPermission(activity, perms)) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.camera_permission), CAMERA_CODE, *perms)
        }
    }

    private fun hasCameraPermission(activity: BaseActivity, perms: Array<String>): Boolean {
        // Only perms[0], CAMERA, is checked, so no request is made once the camera is granted,
        // whatever the state of the other four. An empty array counts as not granted.
        return if (perms.isNotEmpty()) {
            EasyPermissions.hasPermissions(activity, perms[0])
        } else {
            false
        }
    }
    /**
     * Checks a single permission by name.
     */
    fun hasPermission(activity: BaseActivity, perms: String): Boolean {
        return EasyPermissions.hasPermissions(activity, perms)
    }
}
