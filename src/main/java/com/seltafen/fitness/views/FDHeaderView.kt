/*
 * Builds a vertical header: a bar with the left button, a weighted title and two right buttons,
 * then a 1dp stroke below it. Buttons start hidden and appear only once a setter gives them an
 * icon and a click action. setHeaderModel sets the colour state (background, scrolled background,
 * stroke flag, transparency), and the scroll listener from setTopLevelViewRef sets the scrolled
 * flag. Every change goes through applyColors, which repaints the background, the activity's
 * status bar and the stroke.
 */
package com.seltafen.fitness.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.dpToPixels
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.theme.Appearance
import com.seltafen.fitness.theme.Colors
import com.seltafen.fitness.theme.TextContent
import com.seltafen.fitness.theme.setContent

/**
 * A screen's header bar: a left button, the title and up to two right buttons (icon buttons that
 * write their word across their placeholder icons). Once the content below it scrolls, its
 * background turns to the scrolled colour and its stroke shows.
 */
class FDHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val leftButton = button()
    val titleView = TextView(context).apply { gravity = Gravity.CENTER; maxLines = 1 }
    val secondRightButton = button()
    val rightButton = button()
    private val stroke = View(context)

    /**
     * Colour state read only by applyColors; these defaults hold until setHeaderModel replaces
     * them.
     */
    private var bgColor = Colors.bg.primary
    private var scrolledBgColor = bgColor
    private var showStroke = false
    private var isTransparent = false
    private var scrolled = false
    private var activity: Activity? = null

    init {
        orientation = VERTICAL
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(leftButton)
        // Width 0 with weight 1 gives the title all the room the visible buttons leave, and its
        // 56dp height sets the bar's height.
        bar.addView(titleView, LayoutParams(0, 56.dpToPixels(), 1f))
        bar.addView(secondRightButton)
        bar.addView(rightButton)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(stroke, LayoutParams(LayoutParams.MATCH_PARENT, 1.dpToPixels()))
        // Paints the default colours at once; activity is still null here, so the status bar is
        // left alone.
        applyColors()
    }

    /**
     * Each button is a 44dp square with a centred icon and starts GONE, so hidden buttons take no
     * room from the title.
     */
    private fun button() = FDButton(context).apply {
        layoutParams = LayoutParams(44.dpToPixels(), 44.dpToPixels())
        scaleType = ImageView.ScaleType.CENTER
        visibility = View.GONE
    }

    /**
     * The list below the header, whose scrolling switches the header's colours, and the activity
     * whose status bar takes the header's colour.
     */
    fun setTopLevelViewRef(view: View, activity: Activity) {
        // Stored only; the status bar takes the header colour at the next applyColors, from a
        // scroll or setHeaderModel. A view that is not a RecyclerView gets no listener, so its
        // header never counts as scrolled.
        this.activity = activity
        (view as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // True while the list can still scroll up, so returning to the top restores the
                // unscrolled colours and stroke.
                scrolled = recyclerView.canScrollVertically(-1)
                applyColors()
            }
        })
    }

    /**
     * scrolledBgColor defaults to bgColor, so without it scrolling changes only the stroke.
     */
    fun setHeaderModel(
        model: HeaderMediaModel,
        bgColor: Int = Colors.bg.primary,
        scrolledBgColor: Int = bgColor,
        strokeColor: Int = Colors.strokes.regular,
        showStroke: Boolean = false,
        isTransparent: Boolean = false
    ) {
        this.bgColor = bgColor
        this.scrolledBgColor = scrolledBgColor
        this.showStroke = showStroke
        this.isTransparent = isTransparent
        stroke.setBackgroundColor(strokeColor)
        updateHeaderTitle(model.headerText)
        applyColors()
    }

    fun updateHeaderTitle(title: String?) {
        titleView.setContent(TextContent(title, Appearance.barTitle, Colors.fg.primary))
    }

    fun setLeftButton(@DrawableRes icon: Int, onClick: () -> Unit) = leftButton.show(icon, onClick)
    fun setRightButton(@DrawableRes icon: Int, onClick: () -> Unit) = rightButton.show(icon, onClick)
    fun setSecondRightButton(@DrawableRes icon: Int, onClick: () -> Unit) = secondRightButton.show(icon, onClick)

    fun removeLeftButton() = Visibility(false, leftButton)

    fun rightButtonVisibility(visible: Boolean) = Visibility(visible, rightButton)

    private fun FDButton.show(@DrawableRes icon: Int, onClick: () -> Unit) {
        setIcon(icon)
        setTint(Colors.toolbar)
        // Only the back and delete icons get a word; any other icon gets a null description, and
        // FDButton then draws no text over it.
        contentDescription = when (icon) {
            R.drawable.ic_fd_back, R.drawable.ic_back -> context.getString(R.string.buttonBack)
            R.drawable.ic_fd_toolbar_delete -> context.getString(R.string.buttonDelete)
            else -> null
        }
        setOnClickListener { onClick() }
        visibility = View.VISIBLE
    }

    private fun applyColors() {
        // Transparent and not scrolled gives 0, fully transparent; scrolled gives scrolledBgColor
        // even for a transparent header; otherwise bgColor.
        val color = if (isTransparent && !scrolled) 0 else if (scrolled) scrolledBgColor else bgColor
        setBackgroundColor(color)
        activity?.window?.statusBarColor = color
        // The stroke shows when the model asks for it or whenever the content is scrolled.
        Visibility(showStroke || scrolled, stroke)
    }
}
