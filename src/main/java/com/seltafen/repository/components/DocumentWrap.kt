package com.seltafen.repository.components

import org.json.JSONObject

/** A wrap of one document: its id, its path and its data object ([toDataObject]). */
abstract class DocumentWrap(private val _id: String, private val _path: String) : Wrap {
    override fun getId(): String = _id

    override fun getRemotePath(): String = _path

    override fun toJSON(): JSONObject = throw NotImplementedError()

    override fun toHashMap(): HashMap<String, Any> = throw NotImplementedError()

    /** Path of the collection [sub] under this document. */
    fun subCollection(sub: SubCollection): String = "${getRemotePath()}/${sub.value}"

    fun documentOfCollection(sub: SubCollection, id: String): String = "${subCollection(sub)}/$id"
}

/** A collection under a document. */
interface SubCollection {
    val value: String
}
