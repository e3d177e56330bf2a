// Stand-in for Umeng share (com.umeng.socialize.bean): the third-party platforms signed in with.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
