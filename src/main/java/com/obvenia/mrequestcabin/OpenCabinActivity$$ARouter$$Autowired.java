package com.obvenia.mrequestcabin;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OpenCabinActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    /**
     * Copies intent extras straight into the JvmField fields; a missing key gives null. cinema_id
     * is read only here.
     */
    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        OpenCabinActivity substitute = (OpenCabinActivity) target;
        substitute.hall_id = substitute.getIntent().getStringExtra("hall_id");
        substitute.trade_id = substitute.getIntent().getStringExtra("trade_id");
        substitute.cinemaId = substitute.getIntent().getStringExtra("cinema_id");
    }
}
