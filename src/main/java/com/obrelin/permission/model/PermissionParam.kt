package com.obrelin.permission.model

import com.obrelin.permission.ex.PermissionKey
import java.io.Serializable

/**
 * What the permission prompt shows: a title, the agreement links (label -> type, in the order
 * added) and the permission groups.
 */
class PermissionParam(
    val title: String?,
    val agreementList: Map<String, Any>?,
    val permissionList: List<PermissionItem>?
) : Serializable {

    class Builder {
        private var title: String? = null
        private val agreementList = LinkedHashMap<String, Any>()
        private val permissionList = ArrayList<PermissionItem>()

        fun setTitle(title: String) = apply { this.title = title }

        fun addAgreement(label: String, type: String) = apply { agreementList[label] = type }

        /** One group: its key's name -> the description, under the group's title. */
        fun addPermission(key: PermissionKey, title: String, desc: String) = apply {
            permissionList.add(PermissionItem(linkedMapOf(key.name to desc), title))
        }

        fun build() = PermissionParam(title, agreementList, permissionList)
    }
}

/**
 * One permission group of the prompt.
 */
class PermissionItem(val permissionKey: Map<String, String>?, val title: String?) : Serializable
