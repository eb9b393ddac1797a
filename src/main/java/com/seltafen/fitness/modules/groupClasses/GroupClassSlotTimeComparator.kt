/*
 * Orders items by time after casting each to GroupClassSlotCell, with nulls first, as
 * compareValues does.
 */
package com.seltafen.fitness.modules.groupClasses

class GroupClassSlotTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as GroupClassSlotCell).time, (o2 as GroupClassSlotCell).time)
    }
}
