/*
 * One row layout draws all three leaderboard cell types, and bind fills the same four views from
 * whichever type it is given. A user row shows its rank, profile name, value and photo. The title
 * row puts its title in the name column, its subtitle in the value column and the thumbnail as the
 * photo. The column-titles row fills only the value column.
 */
package com.seltafen.fitness.leaderboard.delegate

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import com.seltafen.fitness.R
import com.seltafen.fitness.leaderboard.cell.LeaderboardHeaderCell
import com.seltafen.fitness.leaderboard.cell.LeaderboardUserCell
import com.seltafen.fitness.leaderboard.cell.LeaderboardUserHeaderCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.PlaceHolderVariant
import com.seltafen.fitness.ui.extension.loadImage

/** A leaderboard row: rank, photo, name and value; the title rows fill the same columns. */
fun leaderboardDelegate(): AdapterDelegate<List<Cell>> =
    adapterDelegateLayoutContainer<Cell, Cell>(
        R.layout.item_leaderboard_user,
        { item, _, _ -> item is LeaderboardHeaderCell || item is LeaderboardUserHeaderCell || item is LeaderboardUserCell },
    ) {
        // The views are looked up once for each view holder, and each bind reuses them.
        val rank = itemView.findViewById<TextView>(R.id.tv_rank)
        val photo = itemView.findViewById<ImageView>(R.id.iv_photo)
        val name = itemView.findViewById<TextView>(R.id.tv_name)
        val value = itemView.findViewById<TextView>(R.id.tv_value)

        bind {
            // At most one of these casts succeeds, and the chains below fall through to the
            // matching cell.
            val row = item as? LeaderboardUserCell
            val header = item as? LeaderboardHeaderCell
            // Rows that are not user rows set a null rank, so a recycled view does not keep an
            // earlier rank.
            rank.text = row?.ranking
            name.text = row?.profile?.name ?: header?.title
            // The fallbacks run in order: the user's value, then the title subtitle, then the
            // column title.
            value.text = row?.value ?: header?.subtitle ?: (item as? LeaderboardUserHeaderCell)?.title
            // The photo's visibility follows whether this is a user row or the title row, so the
            // column-titles row passes false.
            Visibility(row != null || header != null, photo)
            photo.loadImage(row?.profile?.image ?: header?.thumbnail, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
            // The background is set on every bind, either highlighted or transparent, so a
            // recycled view never keeps the current user's highlight.
            val current = row?.isCurrentUser() == true
            itemView.setBackgroundColor(ContextCompat.getColor(context, if (current) R.color.leaderboardCurrentUser else android.R.color.transparent))
        }
    }
