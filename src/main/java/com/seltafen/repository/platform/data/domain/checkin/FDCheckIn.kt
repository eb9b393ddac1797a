/*
 * FDCheckIn holds one check-in record, built either from a loosely typed map by make or from a
 * Parcel by the secondary constructor, and written back out by writeToParcel. make reads
 * snake_case keys such as "plan_id" and "no_questions" and converts raw values with the stringify,
 * doublify and boolify helpers. The Parcel reader and writer must handle fields in the same order:
 * answers, answersBmr, date, measurements, planId, tag, purpose, noQuestions, photos, deleted.
 * Photos are delegated to FDCheckInPhotos in both directions, so its own format must stay in step
 * too.
 */
package com.seltafen.repository.platform.data.domain.checkin

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.data.BmrOptions
import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.doublify
import com.seltafen.repository.platform.data.common.stringify

data class FDCheckIn(

    var answers: Map<String, List<String>>? = null,
    var answersBmr: Map<String, List<BmrOptions>>? = null,
    val date: String? = null,
    var measurementsMap: Map<String, Double>? = null,
    val planId: String? = null,
    val tag: String? = null,
    val purpose: String? = null,
    val noQuestions: Boolean? = null,
    var photos: FDCheckInPhotos? = null,
    var deleted: Boolean? = null

) : Parcelable {
  // Each map and nullable value is preceded by a presence flag (0 = null), maps and lists by their size
  constructor(parcel: Parcel) : this(
          with(parcel) {
            if (readInt() == 0) null else {
              val answersSize = readInt()
              (0 until answersSize).associate {
                readString() to (createStringArrayList())
              } as Map<String, List<String>>
            }
          }, with(parcel) {
    if (readInt() == 0) null else {
      val answersSize = readInt()
      (0 until answersSize).associate {
        // Each BMR list carries its own presence flag and item count, and items go through
        // readSerializable, so BmrOptions has to be Serializable.
        readString() to (if (parcel.readInt() == 0) null else parcel.readInt().let {
          (0 until it).map { (parcel.readSerializable() as BmrOptions) }
        })
      } as Map<String, List<BmrOptions>>
    }
  }, parcel.readString(), with(parcel) {
    if (readInt() == 0) null else {
      val measurementsMapSize = readInt()
      (0 until measurementsMapSize).associate {
        // Every measurement entry is a key, then a flag, then the double only when the flag is
        // nonzero.
        readString() to (if (readInt() == 0) null else (readDouble()))
      } as Map<String, Double>
    }
  }, parcel.readString(), parcel.readString(), parcel.readString(),
          with(parcel) {
            // Booleans take two ints: a presence flag, then 1 for true or 0 for false.
            when (readInt()) {
              0 -> null
              else -> readInt() != 0
            }
          },
          with(parcel) {
            // After the flag, FDCheckInPhotos reads its own fields from this same parcel, so the
            // deleted flag is read from wherever photos stopped.
            when (readInt()) {
              0 -> null
              else -> FDCheckInPhotos.CREATOR.createFromParcel(this)
            }
          },
          with(parcel) {
            when (readInt()) {
              0 -> null
              else -> readInt() != 0
            }
          }
  ) {
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      answers?.also {
        writeInt(1)
        writeInt(it.size)
        // The map call is used only for its side effects; entries are written in iteration order,
        // and associate rebuilds them in that order.
        it.map {
          writeString(it.key)
          writeStringList(it.value)
        }
      } ?: writeInt(0)
      answersBmr?.also {
        writeInt(1)
        writeInt(it.size)
        it.map {
          writeString(it.key)
          it.value?.also {
            writeInt(1)
            writeInt(it.size)
            it.also { it.map { writeSerializable(it) } }
          } ?: writeInt(0)

        }
      } ?: writeInt(0)
      writeString(date)
      measurementsMap?.also {
        writeInt(1)
        writeInt(it.size)
        it.map {
          writeString(it.key)
          it.value?.also {
            writeInt(1)
            writeDouble(it)
          } ?: writeInt(0)
        }
      } ?: writeInt(0)
      writeString(planId)
      writeString(tag)
      writeString(purpose)
      noQuestions?.also { writeInt(1);writeInt(if (it) 1 else 0) } ?: writeInt(0)
      photos?.also { writeInt(1);it.writeToParcel(this, flags) } ?: writeInt(0)
      deleted?.also { writeInt(1);writeInt(if (it) 1 else 0) } ?: writeInt(0)
    }

  }

  companion object {
    fun make(any: Any?): FDCheckIn {
      return when (any) {
        // Input that is not a map gives an empty check-in instead of failing.
        !is Map<*, *> -> FDCheckIn()
        else -> {
          val answers = any["answers"] as? Map<String, Any?>
          // Answers whose first item is a string are plain answers, the rest are BMR options
          val amap = answers?.entries?.partition {
            // For example, "q1" to ["yes"] goes to answers, while "q2" to [{id, text}] goes to
            // answersBmr; empty lists and non-list values also fall into the second group.
            when ((it.value as? List<*>)?.getOrNull(0)) {
              is String -> true
              else -> false
            }
          }
          FDCheckIn(
                  answers = amap?.first?.associate {
                    it.key to (it.value as List<*>).map {
                      // Items that stringify to null become empty strings, so each list keeps its
                      // input length.
                      stringify(it, null)
                              ?: ""
                    }
                  },
                  answersBmr = amap?.second?.filter { it.value is List<*> }?.associate {
                    it.key to (it.value as List<*>).map {

                      // An item that is not a HashMap yields BmrOptions with null id and text, and
                      // the third argument is always null.
                      val m = it as? HashMap<String, Any?>
                      BmrOptions(stringify(m?.get("id"), null), stringify(m?.get("text"), null), null)
                    }
                  }?.toMap(),
                  date = stringify(any["date"], null),
                  measurementsMap = (any["measurements"] as? Map<String, Any?>)?.entries?.associate { it.key to (doublify(it.value, 0.0) ?: 0.0) },
                  planId = stringify(any["plan_id"], null),
                  tag = stringify(any["tag"], null),
                  purpose = stringify(any["purpose"], null),
                  noQuestions = boolify(any["no_questions"], null),
                  photos = FDCheckInPhotos.make(any["photos"]),
                  deleted = boolify(any["deleted"], false)
          )
        }
      }
    }


    @JvmField
    val CREATOR = object : Parcelable.Creator<FDCheckIn> {
      override fun createFromParcel(parcel: Parcel): FDCheckIn {
        return FDCheckIn(parcel)
      }

      override fun newArray(size: Int): Array<FDCheckIn?> {
        return arrayOfNulls(size)
      }
    }
  }
}
