package com.obvenia.common.db

import org.litepal.crud.LitePalSupport

/**
 * 用户历史搜索记录
 */
class HistoricalSearchTable(var name: String, var type: Int) : LitePalSupport()
