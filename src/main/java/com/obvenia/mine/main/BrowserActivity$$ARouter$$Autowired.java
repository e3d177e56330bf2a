/*
 * Fills the routed fields of BrowserActivity from its launch intent. url comes from the extra
 * "url". splashactivity comes from the extra "splashactivity" and keeps its current value when
 * that extra is absent.
 */
package com.obvenia.mine.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BrowserActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BrowserActivity activity = (BrowserActivity) target;
        activity.url = activity.getIntent().getStringExtra("url");
        activity.splashactivity = activity.getIntent().getBooleanExtra("splashactivity", activity.splashactivity);
    }

}
