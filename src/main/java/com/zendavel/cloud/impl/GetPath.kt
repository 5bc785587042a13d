/*
 * Requests the path of an object from its /path endpoint with a GET and an empty body. It returns
 * the parsed path data as a success.
 */
package com.zendavel.cloud.impl

import com.fasterxml.jackson.core.type.TypeReference
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.data.CloudObjectPath
import com.zendavel.cloud.data.CloudStorageResponse
import com.zendavel.cloud.util.ConnectUtil
import com.lanmetro.common.library.util.QCL_JacksonUtil
import com.lanmetro.debugtools.DebugLog

suspend fun QnapCloudStorageImpl.getPath(objectId: String): CloudResult<CloudObjectPath>? {
    val apiPath = "/v1/object/$objectId/path"
    val url = "https://" + QnapCloud.getStorageDomain(context)+":443" + apiPath

    DebugLog.log("recoverObject url:$url")

    val header = defaultHeaderMap()
    val body = ConnectUtil.request(url, header, "", "GET")
    // Unlike the object lookups, the path result is returned as parsed, with no qid or space id
    // stamped on it. A reply without data makes the lambda yield null.
    return handleRequestResult(body){
        val type = object : TypeReference<CloudStorageResponse<CloudObjectPath>>() { }
        var result : CloudResult.Success<CloudObjectPath> ? = null
        val response  = QCL_JacksonUtil.getJsonMapper().readValue(it, type)
        if(response.data != null){
            result = CloudResult.Success(response.data!!)
        }
        result
    }
}
