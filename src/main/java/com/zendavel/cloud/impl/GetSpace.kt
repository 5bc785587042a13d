/*
 * Reads one space's details with a request to /v1/space/{spaceId}. It returns them as a success
 * after tagging them with this instance's qid.
 */
package com.zendavel.cloud.impl

import com.fasterxml.jackson.core.type.TypeReference
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.data.CloudSpace
import com.zendavel.cloud.data.CloudStorageResponse
import com.zendavel.cloud.util.ConnectUtil
import com.lanmetro.common.library.util.QCL_JacksonUtil
import com.lanmetro.debugtools.DebugLog

suspend fun QnapCloudStorageImpl.getSpace(spaceId: String): CloudResult<CloudSpace>? {
    val apiPath = "/v1/space/$spaceId"
    val url = "https://" + QnapCloud.getStorageDomain(context)+":443" + apiPath

    DebugLog.log("getSpace url:$url")

    // As in the object lookup, the two-argument request form is used, with no body or method
    // given.
    val body = ConnectUtil.request(url, defaultHeaderMap())
    return handleRequestResult(body){
        val type = object : TypeReference<CloudStorageResponse<CloudSpace>>() { }
        var result : CloudResult.Success<CloudSpace> ? = null
        val response  = QCL_JacksonUtil.getJsonMapper().readValue(it, type)
        if(response.data != null){
            // Only qid is filled in here; no space id is assigned. A reply without data leaves
            // result null, so the lambda yields null.
            response.data?.qid = this.qid
            result = CloudResult.Success(response.data!!)
        }
        result
    }
}
