package com.seltafen.fitness.theme

/** Text colours and fonts of the home page's items. */
class PageStyle {
    val homeItemTextOverImageTitleColor: Int get() = Colors.fg.primary(Theme.Style.Dark)
    val homeItemTextOverImageDescColor: Int get() = Colors.fg.primary(Theme.Style.Dark)

    companion object {
        var current = PageStyle()
        val homeItemDescFontSemiBold get() = Font.body.infoHeavy.font
        val homeItemTextOverImageDescFont get() = Font.body.info.font
    }
}
