package com.obvenia.common.db

import org.litepal.crud.LitePalSupport

/**
 * 推送消息：是否已提交、是否已读
 */
class MessageTable(var messageId: Long, var isCommit: Int, var isRead: Int) : LitePalSupport()
