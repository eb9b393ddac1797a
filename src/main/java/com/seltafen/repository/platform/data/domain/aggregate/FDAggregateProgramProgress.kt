package com.seltafen.repository.platform.data.domain.aggregate

import com.seltafen.repository.platform.data.common.StateWrap

/**
 * A plan's program progress aggregate: the progress of each program (schedule or challenge),
 * keyed by program id.
 */
data class FDAggregateProgramProgress(val map: Map<String, FDProgramProgress>?) {
    companion object {
        fun parse(any: Any?): FDAggregateProgramProgress =
            FDAggregateProgramProgress((any as? Map<*, *>)?.entries?.associate { (key, value) ->
                key.toString() to FDProgramProgress.parse(value)
            })
    }
}

data class FDAggregateProgramProgressWrap(
    override val id: String,
    override val path: String,
    override val state: FDAggregateProgramProgress
) : StateWrap<FDAggregateProgramProgress>
