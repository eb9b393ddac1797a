package com.seltafen.fitness.modules.home.dashboard

/** How a dashboard card is drawn: a full image card, or text beside a small image. */
enum class DesignType {
    FullCard,
    TextSideImage
}
