/*
 * Changes the name, parent, MIME type or metadata of one stored object with a PATCH to the object
 * path on the storage domain. invoke runs on the IO dispatcher and builds the JSON body from the
 * non-empty fields only. It adds a JSON content type to impl's default headers and hands the raw
 * result and a parser to impl.handleRequestResult. The parser reads the response envelope with
 * Jackson, sets impl.qid and this spaceId on the returned object, and gives null when the envelope
 * has no data.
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
import kotlin.collections.plus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class UpdateObjectSuspend(
    private val objectId: String,
    private val impl: QnapCloudStorageImpl,
    private val newName: String,
    private val toParentId: String,
    private val mimeType: String,
    private val metaData: Map<String, String>,
    private val spaceId: String
) {

    suspend fun invoke() = withContext(Dispatchers.IO) {
        val API_PATH = "/v1/object/$objectId"

        val url = "https://" + QnapCloud.getStorageDomain(impl.context) + ":443" + API_PATH
        val json = JSONObject()
        // An empty string means the field is left out, so with all three strings empty and no
        // metadata the body sent is just {}.
        if (newName.isNotEmpty()) {
            json.put("name", this@UpdateObjectSuspend.newName)
        }
        if (toParentId.isNotEmpty()) {
            json.put("parent_id", this@UpdateObjectSuspend.toParentId)
        }
        if (mimeType.isNotEmpty()) {
            json.put("mime_type", this@UpdateObjectSuspend.mimeType)
        }

        if(metaData.isNotEmpty()) {
            // Each map entry becomes a name/value entry of a JSON object keyed by name;
            // an empty map sends no metadata at all.
            val jsonMetadata = JSONObject(metaData)
            json.put("metadata", jsonMetadata)
        }
        val body = json.toString()
        DebugLog.log("patchObject url:" + url)
        // The JSON content type overrides any value from the default headers
        val headerMap = impl.defaultHeaderMap() + mapOf("Content-Type" to "application/json")
        val requestResult = ConnectUtil.request(url, headerMap, body, "PATCH")

        impl.handleRequestResult(requestResult) { responseJSONString ->
            val mapper = QCL_JacksonUtil.getJsonMapper()
            // The anonymous TypeReference keeps the generic argument, so Jackson builds the data
            // field as a CloudObject rather than a plain map.
            val cloudStorageResponse = mapper.readValue<CloudStorageResponse<CloudObject>>(responseJSONString, object : TypeReference<CloudStorageResponse<CloudObject>>() {
            })
            val cloudObject = cloudStorageResponse.data
            if (cloudObject != null) {
                // These two fields are written after parsing, so they replace whatever the parse
                // left in them.
                cloudObject.qid = impl.qid
                cloudObject.spaceId = spaceId
                CloudResult.Success(cloudObject)
            } else {
                null
            }
        }
    }
}
