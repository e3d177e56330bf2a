/*
 * Copies the intent string extras "lightType", "deviceData", "hallId" and "tradeId" into the
 * fields of the same names on the ControlLightActivity passed to inject.
 */
package com.obvenia.controller.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ControlLightActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The cast throws ClassCastException for any other target type, so inject must only be
        // called with this activity.
        ControlLightActivity activity = (ControlLightActivity) target;
        activity.lightType = activity.getIntent().getStringExtra("lightType");
        activity.deviceData = activity.getIntent().getStringExtra("deviceData");
        activity.hallId = activity.getIntent().getStringExtra("hallId");
        activity.tradeId = activity.getIntent().getStringExtra("tradeId");
    }
}
