/*
 * Copies the "orderId" and "cinemaId" string extras from the launching intent into the matching
 * fields of the ChooseCouponsActivity passed to inject.
 */
package com.obvenia.couponslib.ui.choosecoupons;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChooseCouponsActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object object) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ChooseCouponsActivity target = (ChooseCouponsActivity) object;
        // getStringExtra returns null when the extra is absent, which overwrites the field's
        // declared default.
        target.orderId = target.getIntent().getStringExtra("orderId");
        target.cinemaId = target.getIntent().getStringExtra("cinemaId");
    }
}
