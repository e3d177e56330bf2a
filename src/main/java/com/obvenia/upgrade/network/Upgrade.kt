/*
 * Retrofit service with one body-less POST to the version-info endpoint, returned as an RxJava
 * Observable of VersionEntry.
 */
package com.obvenia.upgrade.network

import com.obvenia.upgrade.entry.VersionEntry

import io.reactivex.Observable

import retrofit2.http.POST

interface Upgrade{
    @POST("api/v2/versions/get_version_info")
    fun getNewVersion():Observable<VersionEntry>
}
