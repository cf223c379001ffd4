package com.drarovo.audit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewSwitcher

import androidx.appcompat.widget.LinearLayoutCompat

import com.drarovo.R

/**
 * Custom widget for audit tabs behaviour
 */
class AuditUsersSegmentedTab : LinearLayoutCompat {

    /**
     * Each ViewSwitcher shows its *_selected child when that tab is selected, and showNext flips
     * it.
     */
    private lateinit var firstTab: ViewSwitcher
    private lateinit var secondTab: ViewSwitcher

    private var tabSelector: TabSelector? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Lookups need the inflated children, so the layout must contain first_tab and second_tab.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initSegmentedBehavior()
    }

    /**
     * Init method for custom tab behavior
     */
    private fun initSegmentedBehavior() {
        firstTab = findViewById(R.id.first_tab)
        secondTab = findViewById(R.id.second_tab)
        // Deselect the other tab before selecting this one; tabSelector is called only when the
        // selection actually changes.
        firstTab.setOnClickListener {
            if (isSecondSelected()) {
                secondTab.showNext()
            }
            if (!isFirstSelected()) {
                firstTab.showNext()
                tabSelector?.onFirstTabSelected()
            }
        }
        secondTab.setOnClickListener {
                if (isFirstSelected()) {
                    firstTab.showNext()
                }
                if (!isSecondSelected()) {
                    secondTab.showNext()
                    tabSelector?.onSecondTabSelected()
                }
        }
    }

    /**
     * Method for getting first tab selected status
     */
    fun isFirstSelected(): Boolean {
        // A switcher with no children reads as not selected.
        if (firstTab.getCurrentView() != null) {
            if (firstTab.getCurrentView().getId() == R.id.first_tab_selected) {
                return true
            }
        }
        return false
    }

    /**
     * Method for getting second tab selected status
     */
    fun isSecondSelected(): Boolean {
        if (secondTab.getCurrentView() != null) {
            if (secondTab.getCurrentView().getId() == R.id.second_tab_selected) {
                return true
            }
        }
        return false
    }

    /**
     * Method for binding tab selector listener
     */
    fun setTabSelector(tabSelector: TabSelector) {
        this.tabSelector = tabSelector
    }

    /**
     * Tab selector interface notified when a tab gets selected
     */
    interface TabSelector {
        /**
         * Called when the first tab gets selected
         */
        fun onFirstTabSelected()

        /**
         * Called when the second tab gets selected
         */
        fun onSecondTabSelected()
    }
}
