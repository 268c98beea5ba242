/*
 * Declares the single license endpoint, called through Retrofit as a suspending POST.
 */
package com.test.fastplayer.license

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit API interface
 */
interface LicenseApi {

    @POST("rest/v1/rpc/check_or_register_device")
    suspend fun checkDevice(@Body request: DeviceCheckRequest): Response<LicenseResponse>
}
