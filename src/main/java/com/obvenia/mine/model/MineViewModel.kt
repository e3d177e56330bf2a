/*
 * Forwards a coupon-count request to ProfileRepository, passing the given CouponsInterface along.
 */
package com.obvenia.mine.model

import androidx.lifecycle.ViewModel

import com.obvenia.common.interfaces.CouponsInterface
import com.obvenia.common.network.repository.ProfileRepository

class MineViewModel : ViewModel() {

    fun initMainTab(couponsInterface: CouponsInterface) {
        ProfileRepository.getCouponsNum(couponsInterface)
    }

}
