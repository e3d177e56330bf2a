/*
 * Sends one statement request through StatementApis.index and exposes the reply as a new LiveData
 * for each call.
 */
package com.obvenia.common.network.repository

import androidx.lifecycle.MutableLiveData
import com.obvenia.common.base.BaseRepository
import com.obvenia.common.entry.BaseResponse
import com.obvenia.common.interfaces.ListCallback
import com.obvenia.common.network.MCHttpManager
import com.obvenia.common.network.apis.StatementApis
import java.util.HashMap

object StatementRepository : BaseRepository(){
    /**
     * Each call builds its own service proxy and LiveData, and nothing is cached between calls.
     */
    fun state(hashMap: HashMap<String,String>):MutableLiveData<BaseResponse>{
        val stateEntryModel: MutableLiveData<BaseResponse> = MutableLiveData()
        val apis = MCHttpManager.create(StatementApis::class.java)
        MCHttpManager.request(
            apis.index(hashMap),
            object : ListCallback<BaseResponse> {
                override fun onResponse(data: BaseResponse) {
                    stateEntryModel.value= data
                }
                override fun onError(state: Int, msg: String) {
                    // Failure is reported only as null, with the state and message dropped, so
                    // observers must treat null as an error.
                    stateEntryModel.value= null

                }
            })
        return stateEntryModel
    }
}
