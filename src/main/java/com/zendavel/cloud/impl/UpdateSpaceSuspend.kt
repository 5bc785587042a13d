/*
 * Renames one space with a PATCH to the space path on the storage domain, whose JSON body holds at
 * most the new name. invoke runs on the IO dispatcher and adds a JSON content type to impl's
 * default headers. It passes the result to impl.handleRequestResult, whose parser reads the
 * Jackson envelope, sets impl.qid on the space and returns Success, or null when data is absent.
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
import kotlin.collections.plus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class UpdateSpaceSuspend(
    private val spaceId: String,
    private val impl: QnapCloudStorageImpl,
    private val newName: String
) {

    suspend fun invoke() = withContext(Dispatchers.IO) {
        val API_PATH = "/v1/space/$spaceId"

        val url = "https://" + QnapCloud.getStorageDomain(impl.context) + ":443" + API_PATH
        val json = JSONObject()
        // With an empty newName the body is {} and the PATCH is still sent.
        if (newName.isNotEmpty()) {
            json.put("name", this@UpdateSpaceSuspend.newName)
        }

        val body = json.toString()
        DebugLog.log("patchObject url:" + url)
        // The JSON content type overrides any value from the default headers
        val headerMap = impl.defaultHeaderMap() + mapOf("Content-Type" to "application/json")
        val requestResult = ConnectUtil.request(url, headerMap, body, "PATCH")

        impl.handleRequestResult(requestResult) { responseJSONString ->
            val mapper = QCL_JacksonUtil.getJsonMapper()
            val cloudStorageResponse = mapper.readValue<CloudStorageResponse<CloudSpace>>(responseJSONString, object : TypeReference<CloudStorageResponse<CloudSpace>>() {
            })
            val cloudSpace = cloudStorageResponse.data
            if (cloudSpace != null) {
                // Only qid is set on the returned space; no spaceId is written here.
                cloudSpace.qid = impl.qid
                CloudResult.Success(cloudSpace)
            } else {
                null
            }
        }
    }
}
