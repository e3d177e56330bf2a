package com.obvenia.controller.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ControlLightActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ControlLightActivity substitute = (ControlLightActivity) target;
        // Each field takes the intent extra with the same key. An absent extra gives null here,
        // not the Kotlin default.
        substitute.lightType = substitute.getIntent().getStringExtra("lightType");
        substitute.deviceData = substitute.getIntent().getStringExtra("deviceData");
        substitute.hallId = substitute.getIntent().getStringExtra("hallId");
        substitute.tradeId = substitute.getIntent().getStringExtra("tradeId");
    }
}
