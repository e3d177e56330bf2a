package com.obvenia.common.model

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.obvenia.common.entry.StatementEntry
import com.obvenia.common.network.repository.StatementRepository

class StatementViewModel : CommonViewModel() {
    fun state(statementEntry: StatementEntry) {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        // Sent as Gson writes it: the escapes inside string values keep the JSON valid.
        params["data"] = Gson().toJson(statementEntry)
        baseModel = StatementRepository.state(params)
    }
}
