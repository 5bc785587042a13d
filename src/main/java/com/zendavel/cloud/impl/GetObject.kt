/*
 * Fetches one object's metadata with a request to /v1/object/{id}. Query parameters can pin a
 * version and ask for version info. The parsed object is tagged with this instance's qid and the
 * caller's spaceId, which is not sent in the request.
 */
package com.zendavel.cloud.impl

import com.fasterxml.jackson.core.type.TypeReference
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.data.CloudObject
import com.zendavel.cloud.data.CloudStorageResponse
import com.zendavel.cloud.util.ConnectUtil
import com.lanmetro.common.library.util.QCL_JacksonUtil
import com.lanmetro.debugtools.DebugLog

suspend fun QnapCloudStorageImpl.getObject(objectId: String, verId : String, isShowVer : Boolean, spaceId : String) : CloudResult<CloudObject>? {
    val apiPath = "/v1/object/$objectId"
    val builder = StringBuilder("https://" + QnapCloud.getStorageDomain(context)+":443" + apiPath)
    // the first query parameter starts with '?', any later one with '&'
    var separator = "?"
    if(verId.isNotEmpty()) {
        // Example: verId "7" with isShowVer true gives "?ver_id=7&show_ver=true". An empty verId
        // with isShowVer true gives "?show_ver=true".
        builder.append("${separator}ver_id=$verId")
        separator = "&"
    }

    if(isShowVer){
        // The separator is not advanced here, since show_ver is always the last parameter
        // appended.
        builder.append("${separator}show_ver=true")
    }

    val url = builder.toString()

    DebugLog.log("getObject url:$url")

    // This uses the two-argument request form, with no body or method supplied.
    val body = ConnectUtil.request(url, defaultHeaderMap())
    return handleRequestResult(body){
        val type = object : TypeReference<CloudStorageResponse<CloudObject>>() { }
        var result : CloudResult.Success<CloudObject> ? = null
        val response  = QCL_JacksonUtil.getJsonMapper().readValue(it, type)
        if(response.data != null){
            response.data?.qid = this.qid
            response.data?.spaceId = spaceId
            result = CloudResult.Success(response.data!!)
        }
        result
    }
}
