/*
 * Copies the "hall_id", "trade_id" and "cinema_id" string extras from the launching intent into
 * the matching fields of the target when inject is called. The target must be an
 * OpenCabinActivity, since any other type fails the cast.
 */
package com.obvenia.mrequestcabin;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OpenCabinActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        OpenCabinActivity activity = (OpenCabinActivity) target;
        activity.hall_id = activity.getIntent().getStringExtra("hall_id");
        activity.trade_id = activity.getIntent().getStringExtra("trade_id");
        activity.cinemaId = activity.getIntent().getStringExtra("cinema_id");
    }
}
