/*
 * Builds a check-in from the onboarding measurements and images, leaving out height. It uploads
 * the check-in only when there is at least one image or measurement.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.repository.data.SUBTYPES

internal fun OnBoardingViewModel.addCheckInRequest(
    targetTag: String,
    images: HashMap<String, String>?,
    identifier: String,
) {
    val map = LinkedHashMap<String, String?>()

    // Height is not part of a check-in
    measurableMap.forEach { (type, value) ->
        if(type != SUBTYPES.HEIGHT.value) {
            map[type] = value
        }
    }

    val checkInMap = CheckInUtils.createCheckInMap(targetTag, images, identifier, map)

    // If measurableMap holds only height, map is empty here, and with no images nothing is
    // uploaded.
    if (!images.isNullOrEmpty() || map.isNotEmpty()) {
        checkInMap["onboarding_source"] = true
        checkInMap["has_images"] = !images.isNullOrEmpty()
        uploadCheckInUseCase.execute(checkInMap)
    }
}
