// Stand-in for Umeng share (com.umeng.socialize): third-party sign-in. No platform app is installed
// here: getPlatformInfo answers onError, unless provide() has handed in the user info that
// platform's app would return, which then goes to onComplete.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Action code of getPlatformInfo in UMAuthListener calls. */
    static final int ACTION_GET_PROFILE = 2;
    /** Action code of deleteOauth in UMAuthListener calls. */
    static final int ACTION_DELETE = 1;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> PROVIDED = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        if (DeviceConfig.context == null) DeviceConfig.context = context.getApplicationContext();
        return INSTANCE;
    }

    /** The user info the platform's app would return on sign-in (null: the platform is unavailable). */
    public static void provide(SHARE_MEDIA platform, Map<String, String> userInfo) {
        if (userInfo == null) PROVIDED.remove(platform);
        else PROVIDED.put(platform, new HashMap<>(userInfo));
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        Map<String, String> info = PROVIDED.get(platform);
        if (info == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not available"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(info));
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
