package com.obvenia.common.entry

//{"cover":"","data":"","content":
// "将会遇到准备接手的任务实体对象绝不方便答辩上海的方式答辩怕打发士大夫",
// "notification_type":24,"notice_id":"YP89pRVP",
// "actionContent":"/home/video/53479","pic":"",
// "title":"标题",
//  "after_action_id":250,"subtitle":"副标题","content_type":"activity_popup"}
data class NoticeMessage(
    val actionContent: String,
    val after_action_id: Int,
    val content: String,
    val content_type: String,
    val cover: String,
    val notice_id: String,
    val notification_type: Int,
    val pic: String,
    val subtitle: String,
    var title: String
)
