package com.test.fastplayer.license

import com.google.gson.annotations.SerializedName

/**
 * Request body for device check
 */
data class DeviceCheckRequest(
    @SerializedName("p_device_id")
    val deviceId: String,

    @SerializedName("p_mac_address")
    val macAddress: String? = null
)
