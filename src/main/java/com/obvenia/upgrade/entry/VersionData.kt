/*
 * Mutable data class holding one version record's fields, such as url, md5, content and two
 * version-code fields.
 */
package com.obvenia.upgrade.entry

data class VersionData(
    var content: String,
    var md5: String,
    var specify_source_version: String,
    var update_time: Int,
    var upgrade_way: Int,
    var url: String,
    var versionCode: String,
    var version_code: Int
)
