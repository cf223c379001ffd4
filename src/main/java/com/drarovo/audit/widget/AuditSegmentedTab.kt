package com.drarovo.audit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewSwitcher

import androidx.appcompat.widget.LinearLayoutCompat

import com.drarovo.R

/**
 * Custom widget for audit tabs behaviour
 */
class AuditSegmentedTab : LinearLayoutCompat {

    /**
     * Each tab is a ViewSwitcher whose child with the matching *_selected id marks it as selected;
     * showNext flips between its two views.
     */
    private lateinit var firstTab: ViewSwitcher
    private lateinit var secondTab: ViewSwitcher
    private lateinit var thirdTab: ViewSwitcher

    private var tabSelector: TabSelector? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Tab lookups need the inflated children, so they run here rather than in a constructor. The
     * layout must contain first_tab, second_tab and third_tab.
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
        thirdTab = findViewById(R.id.third_tab)


        // Deselect the other selected tab first, then select this one. The listener fires only on
        // a real change, so clicking the selected tab does nothing. The else-if assumes at most
        // one tab is selected at a time.
        firstTab.setOnClickListener {
            if (isSecondSelected()) {
                secondTab.showNext()
            } else if (isThirdSelected()) {
                thirdTab.showNext()
            }
            if (!isFirstSelected()) {
                firstTab.showNext()
                tabSelector?.onFirstTabSelected()
            }
        }
        secondTab.setOnClickListener {
            if (isFirstSelected()) {
                firstTab.showNext()
            } else if (isThirdSelected()) {
                thirdTab.showNext()
            }
                if (!isSecondSelected()) {
                    secondTab.showNext()
                    tabSelector?.onSecondTabSelected()
                }
        }
        thirdTab.setOnClickListener {
            if (isFirstSelected()) {
                firstTab.showNext()
            } else if (isSecondSelected()) {
                secondTab.showNext()
            }
            if (!isThirdSelected()) {
                thirdTab.showNext()
                tabSelector?.onThirdTabSelected()
            }
        }
    }

    /**
     * Method for getting first tab selected status
     */
    fun isFirstSelected(): Boolean {
        // getCurrentView is null while the switcher has no children, which counts as not selected.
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
     * Method for getting third tab selected status
     */
    fun isThirdSelected(): Boolean {
        if (thirdTab.getCurrentView() != null) {
            if (thirdTab.getCurrentView().getId() == R.id.third_tab_selected) {
                return true
            }
        }
        return false
    }

    /**
     * Method for setting first tab selected
     */
    fun selectFirstTab() {
        if (isSecondSelected()) {
            secondTab.showNext()
        } else if (isThirdSelected()) {
            thirdTab.showNext()
        }
        if (!isFirstSelected()) {
            firstTab.showNext()
        }
    }

    /**
     * Method for setting second tab selected
     */
    fun selectSecondTab() {
        if (isFirstSelected()) {
            firstTab.showNext()
        } else if (isThirdSelected()) {
            thirdTab.showNext()
        }
        if (!isSecondSelected()) {
            secondTab.showNext()
        }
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


        /**
         * Called when the third tab gets selected
         */
        fun onThirdTabSelected()
    }
}
