/*
 * Wraps a GroupChats record with its id, remote path, group part and pin messages, and hands back
 * the chats object as its data object.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.GroupChats
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.data.PinMessage
import org.json.JSONObject

class GroupChatsWrap(private val _id:String,
                     private val _path:String,
                     val groupChats: GroupChats,
                     var groupPartOf : GroupPart,
                     var pinMessages: List<PinMessage>): Wrap {
    override fun getId(): String = _id

    override fun getRemotePath(): String= _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return groupChats
    }

    /**
     * Equality and hashCode go by id alone, so two wraps with the same id are equal even when
     * their chats, group part or pin messages differ, and a hash set keeps one wrap per id.
     */
    override fun equals(other: Any?): Boolean {
        if(other==null) return false
        if(other is GroupChatsWrap){
            return other.id == id
        }
        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
