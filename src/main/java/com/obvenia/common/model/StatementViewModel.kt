package com.obvenia.common.model

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.obvenia.common.entry.StatementEntry
import com.obvenia.common.network.repository.StatementRepository

class StatementViewModel : CommonViewModel() {
    fun state(statementEntry: StatementEntry) {
        val params = HashMap<String, String>()
        params["version"] = "1.3"
        // Every backslash is removed from the serialized JSON, including any that Gson writes
        // inside string values.
        params["data"] = Gson().toJson(statementEntry).replace("\\", "")
        baseModel = StatementRepository.state(params)
    }
}
