package com.seltafen.fitness.ui.home.cardView.adapter

/** The home cards' adapter side: who hears their cells. */
class HomeCardAdapter {
    interface CellListener
}
