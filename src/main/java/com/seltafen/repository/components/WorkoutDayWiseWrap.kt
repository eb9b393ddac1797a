/*
 * Wraps a WorkoutDayWise record with its id and remote path, and turns its raw set_adjust_map and
 * group_adjustment data into AdjustmentTuple-based objects. At construction, init builds
 * setAdjustmentMap once from set_adjust_map, while getSetAdjustment rebuilds the same structure
 * from the record on every call. hasLog and isEmpty read the record's log and completion fields.
 * The companion factories build the path under the current user's day-wise subcollection.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.AdjustmentTuple
import com.seltafen.repository.data.GroupAdjustment
import com.seltafen.repository.data.SetAdjustmentMap
import com.seltafen.repository.data.WorkoutDayWise
import com.google.firebase.firestore.DocumentReference
import org.json.JSONObject

class WorkoutDayWiseWrap(
    private val _id : String,
    private val _path : String,
    val dayWise: WorkoutDayWise

) : Wrap {

    /**
     * This map reflects set_adjust_map as it was when init ran; later edits to the record show up
     * only through getSetAdjustment.
     */
    var setAdjustmentMap : SetAdjustmentMap? = null

    /**
     * This block must come after the property declaration, because initializers run in order and a
     * later `= null` would wipe out the built map.
     */
    init {

        updateSetAdjustmentMap()
    }

    override fun getId(): String = _id

    override fun getRemotePath() = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return dayWise
    }

    fun hasLog(exerciseRef:String, groupIndex:Int, exIndexInGroup:Int):Boolean{
        // The key is built as exerciseRef:group<groupIndex>, with :<exIndexInGroup> appended only
        // when that index is above 0. For example, ex1 with group 2 gives ex1:group2 for index 0
        // and ex1:group2:3 for index 3.
        val logRef = "${exerciseRef}:group${groupIndex}" + if(exIndexInGroup>0)":${exIndexInGroup}" else ""
        // The result is true only when the key is present and its entry is non-empty; a null log
        // gives false.
        return dayWise.log?.containsKey(logRef)==true&&dayWise.log?.get(logRef)?.isNotEmpty()==true
    }

    private fun updateSetAdjustmentMap() {

        val mutableMap = hashMapOf<String, AdjustmentTuple>()

        val keys = dayWise.set_adjust_map?.keys ?: listOf()
        keys.forEach { key ->

            val tuple = dayWise.set_adjust_map?.get(key)?.let { adjustment ->

                AdjustmentTuple.makeTuple(
                    adjustment
                )
            }

            // Keys whose entry is null, or that yield no tuple, are left out of the map.
            tuple?.let {

                mutableMap[key] = tuple
            }
        }

        setAdjustmentMap = SetAdjustmentMap.makeAdjustmentMap(mutableMap)
    }

    /**
     * This repeats the build in init, but returns a fresh map and leaves setAdjustmentMap
     * unchanged.
     */
    fun getSetAdjustment() : SetAdjustmentMap? {

        val mutableMap = hashMapOf<String, AdjustmentTuple>()

        val keys = dayWise.set_adjust_map?.keys ?: listOf()

        keys.forEach { key ->

            val tuple = dayWise.set_adjust_map?.get(key)?.let { adjustment ->

                AdjustmentTuple.makeTuple(
                    adjustment
                )
            }

            tuple?.let {

                mutableMap[key] = tuple
            }
        }

        return SetAdjustmentMap.makeAdjustmentMap(mutableMap)
    }

    fun getGroupAdjustment() : GroupAdjustment {

        val group_adjust = mutableListOf<AdjustmentTuple>()

        dayWise.group_adjustment?.forEach {

            val o = it?.get("o")
            val t = it?.get("t")

            // Entries that are null or lack either o or t are dropped. For example, [{o,t},{o}]
            // yields one tuple.
            if(o != null && t != null) {

                group_adjust.add(
                    AdjustmentTuple(
                        o,
                        t
                    )
                )
            }
        }

        return GroupAdjustment.makeGroupAdjustment(
            group_adjust
        )
    }

    fun isEmpty(): Boolean {
        // A non-null log, even an empty one, makes the result false.
        return !dayWise.is_complete
                && dayWise.completed==0
                && dayWise.duration==0
                && dayWise.log == null
    }

    companion object{

        fun make(workoutDayWiseId : String) : WorkoutDayWiseWrap {

            val wod = WorkoutDayWise()
            // With no current user, the nullable String plus gives a path that begins with the
            // text null.
            val path = UserRepository.currentUser?.subCollection(UserWrap.SubCollections.DAYWISE) + '/' + workoutDayWiseId

            return WorkoutDayWiseWrap(_id = workoutDayWiseId, _path = path, dayWise = wod)
        }

        /**
         * The passed object is wrapped as is, so changes made through the wrap reach the caller's
         * object.
         */
        fun makeCopy(workoutDayWiseId : String, workoutDayWise: WorkoutDayWise) : WorkoutDayWiseWrap {

            val path = UserRepository.currentUser?.subCollection(UserWrap.SubCollections.DAYWISE) + '/' + workoutDayWiseId
            return WorkoutDayWiseWrap(_id = workoutDayWiseId, _path = path, dayWise = workoutDayWise)
        }

        fun stringToRef(path : String) : DocumentReference = WorkoutDayWiseRepository.stringToDocRef(path)
    }
}
