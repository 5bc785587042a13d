/*
 * Copies an object under a new name into a target parent and space, using a POST whose JSON body
 * holds name, parent_id and space_id. The returned copy is stamped with this instance's qid and
 * the destination space id, then wrapped as a success.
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
import org.json.JSONObject

suspend fun QnapCloudStorageImpl.copyObject(objectId : String, newName : String, toParentId : String, toSpaceId : String): CloudResult<CloudObject>? {
    val apiPath = "/v1/object/$objectId/copy"
    val url = "https://" + QnapCloud.getStorageDomain(context)+":443" + apiPath

    val postObject = JSONObject()
    postObject.put("name", newName)
    postObject.put("parent_id", toParentId)
    postObject.put("space_id", toSpaceId)

    val postData = postObject.toString()

    DebugLog.log("copyObject url:$url")

    val header = defaultHeaderMap() + mapOf("Content-Type" to "application/json")
    val body = ConnectUtil.request(url, header, postData, "POST")
    return handleRequestResult(body){
        val type = object : TypeReference<CloudStorageResponse<CloudObject>>() { }
        // Stays null when the reply has no data, so the lambda then yields null instead of a
        // success.
        var result : CloudResult.Success<CloudObject> ? = null
        val response  = QCL_JacksonUtil.getJsonMapper().readValue(it, type)
        if(response.data != null){
            // The qid and spaceId are set on the client side. The spaceId is the destination
            // passed in, not the source object's space.
            response.data?.qid = this.qid
            response.data?.spaceId = toSpaceId
            result = CloudResult.Success(response.data!!)
        }
        result
    }
}
