/*
 * Holds the app's font choices, grouped by screen area such as chat, profile, explore and plan.
 * The companion keeps one mutable `current` instance and forwards each group accessor to it
 * through getters, so replacing `current` or calling reset changes what later reads return. Each
 * group pulls its values from Font when it is constructed. Some members keep only the `.font` of a
 * style, while others keep the style itself or a `spec` variant so callers can also read its
 * spacing.
 */
package com.seltafen.fitness.theme

class Appearance {

    companion object {
        /**
         * This is a public var, so any caller can replace the whole set. A group object a caller
         * already holds keeps the values of the instance it came from.
         */
        var current: Appearance = Appearance()

        fun reset() {
            // Builds a fresh instance, so every group runs its Font lookups again when reset is
            // called.
            current = Appearance()
        }

        /**
         * These are getters rather than stored values, so each read goes through whatever
         * `current` is at that moment.
         */
        val chat: Chat get() = current.chat
        val profile: Profile get() = current.profile
        val list: List get() = current.list
        val explore: Explore get() = current.explore
        val sheet: Sheet get() = current.sheet
        val form: Form get() = current.form
        val input: Input get() = current.input
        val plan: Plan get() = current.plan
        val detail: Detail get() = current.detail
        val notificationCard: NotificationCard get() = current.notificationCard
        val groupClass: GroupClass get() = current.groupClass

        /**
         * The bar and badge fonts come straight from Font on every access and do not depend on
         * `current`, so reset does not affect them.
         */
        val barTitleLarge get() = Font.title.h21.font
        val barTitle get() = Font.title.h17.font
        /**
         * Same style as barTitle in the regular face, recomputed on each read.
         */
        val barTitleUnselected get() = barTitle.withFace(FontFace.Regular)

        val badge get() = Font.title.cap11.font
    }

    /**
     * The groups are private and built with the instance, so outside code reaches them only
     * through the companion getters. Inside Appearance, `List` names the nested class below, not
     * the Kotlin collection type.
     */
    private val chat = Appearance.Chat()
    private val profile = Appearance.Profile()
    private val list = Appearance.List()
    private val explore = Appearance.Explore()
    private val sheet = Appearance.Sheet()
    private val form = Appearance.Form()
    private val input = Appearance.Input()
    private val plan = Appearance.Plan()
    private val detail = Appearance.Detail()
    private val notificationCard = Appearance.NotificationCard()
    private val groupClass = Appearance.GroupClass()


    /**
     * Mixes a plain size value, the tag height and padding as Doubles, with fonts.
     */
    class GroupClass {
        val tagHeight: Double = 22.0

        val duration = Font.body.infoHeavy.font
        val unit = Font.body.info.font

        val detailBottomValueFont = Font.title.h17.font
        // Same h17 style as the value font but in the regular face, so the value and its unit
        // differ only in weight.
        val detailBottomUnitFont  = Font.title.h17.font.withFace(FontFace.Regular)

        // The value and text fonts of a tag currently resolve to the same cap11 font.
        val tagFontValue = Font.title.cap11.font
        val tagFontText  = Font.title.cap11.font

        val listTagPadding = 7.0

    }

    class Form {
        val label = Font.body.regular2.font
        val labelHeavy = Font.body.regularHeavy2.font
        val value = Font.body.mediumHeavy.font
        val unit = Font.body.regular2.font
        val title =  Font.body.regularHeavy2.font
        val tag =  Font.body.infoHeavySmall.font
    }

    class Input {
        val field = Font.body.mediumHeavy.font
        val fieldLight = Font.body.medium.font
        val fieldLarge = Font.title.h20.font
        val textView = Font.body.regular2.font
        val textViewSmall = Font.body.regular.font
        val searchBar = Font.body.regular2.font
        val pickerSmall = Font.body.large.font
        val picker = Font.number.md
        val pickerLarge = Font.number.lg
        val pickerInfo = Font.body.regularHeavy.font
    }

    /**
     * Keeps whole style objects rather than their `.font`, so callers can still read spacing from
     * them.
     */
    class Sheet {
        val title = Font.title.bh20
        val titleSmall = Font.title.bh18

        val detail = Font.body.regular
        val detailHeavy = Font.body.regularHeavy

        val detailLarge = Font.body.regular2
        val detailLargeHeavy = Font.body.regularHeavy2
    }

    class Explore {

        /**
         * Held in the companion, so this opacity is shared by all instances and is unaffected by
         * reset.
         */
        companion object {
            val itemTitleOverImageOverlayOpacity = 0.7f
        }

        /**
         * Spacing is borrowed from the regular body style so that explore text lines up with it.
         */
        val lineSpacing = Font.body.regular.lineSpacing
        val paraSpacing = Font.body.regular.paraSpacing

        val title = Font.title.h21
        val sectionTitle = Font.title.bh18
        val sectionTitleLarge = Font.title.bh30

        val itemTitleLarge = Font.title.h20.font
        val itemTitleMedium = Font.title.h17.font

        val itemTitleMediumLight = Font.body.medium.font
        val itemTitle = Font.body.regular2.font
        val itemTitleHeavy = Font.body.regularHeavy2.font
        val itemSubtitle = Font.body.regularHeavy.font
        val itemSubtitleLight = Font.body.regular.font
        /**
         * Unlike its neighbours, this keeps the full regular style, not just its font.
         */
        val itemDescription = Font.body.regular

        val tag = Font.title.cap11.font
        val info = Font.body.info.font
        val infoHeavy = Font.body.infoHeavy.font

    }

    class List {
        val title = Font.body.medium.font
        val titleHeavy = Font.body.mediumHeavy.font
        val subtitle = Font.body.regularHeavy.font
        val unit = Font.body.regular.font
        val tag = Font.title.cap11.font
        val cta = Font.body.regularHeavy2.font
    }

    class Profile {
        val userNameFont = Font.body.mediumHeavy.font
        val userEmailFont = Font.body.info.font

        val planDatesFont = Font.body.infoSmall.font
        val planSubscriptionFont = Font.body.regular.font
        val planStateFont = Font.body.infoSmall.font
        val planNameFont = Font.body.regularHeavy.font

        val optionsTitleFont = Font.body.regular2.font

        val profileInfo = Font.body.info.font
        val profileInfoHeavy = Font.body.infoHeavy.font
        val profileTag = Font.title.cap11.font
        val question = Font.body.info.font
        val answer = Font.body.regular2

        val title = Font.body.mediumHeavy.font
        val detail = Font.body.regular
    }

    class Detail {
        val title = Font.title.bh30
        val body = Font.body.regular
        val featureSmall = Font.body.info
        val feature = Font.body.regular2
        val featureNumber = Font.body.regularHeavy2
        val sectionTitle = Font.title.bh18.font
        val uppercaseTitle = Font.body.infoHeavy.font
        val listNumber = Font.title.cap11.font
        val info = Font.body.info.font
        val infoHeavy = Font.body.infoHeavy.font

        val tag =  Font.body.infoHeavySmall.font
    }

    class NotificationCard {
        val title = Font.body.mediumHeavy.font
        /**
         * Uses the regular body style with paragraph spacing set to zero.
         */
        val detail = Font.body.regular.spec(paraSpacing = 0f)
    }

    class Plan {
        val durationFont = Font.body.regularHeavy2.font
        val priceFont = Font.body.mediumHeavy.font
        val bestValueFont = Font.title.cap10.font

        val subTitleHeavyFont = Font.body.infoHeavySmall.font
        /**
         * The heavy subtitle font in the regular face.
         */
        val subTitleLightFont = subTitleHeavyFont.withFace(FontFace.Regular)
    }

    /**
     * The explicit types show the split: `spec(...)` values are FontSpec, and `.font` values are
     * FDFont.
     */
    class Chat {
        val pinMessageFont: FontSpec = Font.body.infoHeavy.spec(lineSpacing = 1f)

        val nameLabelFont: FDFont = Font.body.infoSmall.font
        val timeFont: FDFont = Font.body.infoSmall.font
        val dateFont: FDFont = Font.body.info.font

        val messageFont: FontSpec = Font.body.regular2.spec(paraSpacing = 0f)
        val textViewFont: FDFont = Font.body.regular2.font

        val filenameFont = Font.body.regularHeavy2.font

        val videoExportPercentFont = Font.number.lg

        val listTitle = Font.body.mediumHeavy.font
        /**
         * Regular body style with a line spacing of 2 and no paragraph spacing.
         */
        val listDetail = Font.body.regular.spec(lineSpacing = 2f, paraSpacing = 0f)

        val unreadTag = Font.title.cap11.font
    }
}
