/*
 * Finishes a multipart upload by sending a PUT to the object's complete_upload endpoint on the
 * storage domain resolved from context. When both an upload id and part etags are given, the body
 * lists each etag with its part number under that upload id. Otherwise the body is an empty
 * string. The reply is parsed into the response wrapper, and its data, if present, is returned as
 * a success.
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
import org.json.JSONArray
import org.json.JSONObject

suspend fun QnapCloudStorageImpl.completeUpload(objectId : String, uploadId : String, etagList : List<String>): CloudResult<CloudObject>? {
    val apiPath = "/v1/object/$objectId/complete_upload"
    val url = "https://" + QnapCloud.getStorageDomain(context)+":443" + apiPath

    DebugLog.log("completeUpload url:$url")

    var postData = ""
    // If either input is empty, postData stays "" and the PUT carries no JSON at all.
    if(uploadId.isNotEmpty() && etagList.isNotEmpty()){
        val postObject = JSONObject()
        val multipartCompletedObject = JSONObject()
        val partNumberArray = JSONArray()
        for (i in etagList.indices){
            val partNum = JSONObject()
            partNum.put("etag", etagList[i])
            // Part numbers come from list position, so etags must be in upload order: ["a", "b"]
            // becomes {etag "a", part_num 1} and {etag "b", part_num 2}.
            partNum.put("part_num", i+1)
            partNumberArray.put(partNum)
        }

        multipartCompletedObject.put("completed_parts", partNumberArray)
        multipartCompletedObject.put("upload_id", uploadId)

        postObject.put("multipart_to_complete", multipartCompletedObject)

        postData = postObject.toString()
    }

    val header = defaultHeaderMap() + mapOf("Content-Type" to "application/json")
    val body = ConnectUtil.request(url, header, postData, "PUT")

    return handleRequestResult(body){
        // The anonymous TypeReference keeps the generic argument at runtime, so Jackson can bind
        // data as CloudObject rather than a plain map.
        val type = object : TypeReference<CloudStorageResponse<CloudObject>>() { }
        var result : CloudResult.Success<CloudObject> ? = null
        val response  = QCL_JacksonUtil.getJsonMapper().readValue(it, type)
        if(response.data != null){
            result = CloudResult.Success(response.data!!)
        }
        result
    }
}
