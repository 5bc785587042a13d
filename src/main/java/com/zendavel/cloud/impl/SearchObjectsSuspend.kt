/*
 * Runs one object search as a suspend call. The constructor holds the space, parent, cursor, sort
 * order, keywords and kind filter, and invoke passes them to impl.getObjects together with a
 * status filter built from isRecycled.
 */
package com.zendavel.cloud.impl

import com.zendavel.cloud.CloudLayer
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.data.CloudObject
import com.zendavel.cloud.data.CloudSort

internal class SearchObjectsSuspend (
    private val isRecycled: Boolean,
    private val kindList: List<CloudObject.Kind>,
    private val impl: QnapCloudStorageImpl,
    private val spaceId: String,
    private val parentId: String,
    private val cursor: String,
    private val sortList: List<CloudSort>,
    private val keywords: List<String>

) {
    suspend fun invoke(): CloudResult<CloudLayer<CloudObject>> {
        val statusList: MutableList<String> = mutableListOf()
        // When isRecycled is false the status list stays empty. When it is true the list holds
        // only the Recycled status value.
        if (isRecycled) {
            statusList.add(CloudObject.Status.Recycled.value)
        }

        return impl.getObjects(
            spaceId,
            parentId,
            cursor,
            0,
            0,
            sortList,
            false,
            true,
            keywords,
            true,
            kindList.map { it.value },
            statusList,
            false,
            false
        )
    }
}
