package com.seltafen.repository.platform.data.domain.trainer

interface IFDTrainerRepo {
    /**
     * The trainer as last loaded; the first call starts listening and may return null.
     */
    fun getTrainer(cid: String): FDTrainerWrap?
    suspend fun killTrainerRepo()
}
