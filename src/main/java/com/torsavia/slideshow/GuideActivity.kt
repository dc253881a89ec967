/*
 * Runs a three-page onboarding walkthrough. onCreate fills a horizontal ViewPager2 with three
 * image pairs, links the page indicator to it and wires up one action button. A nested page
 * callback rewrites the button's text and background and the description text whenever a page is
 * selected. It also logs the first visit to each page and the first selection reached by a user
 * drag. The button moves forward from pages 0 and 1, while on page 2 it opens either ProActivity
 * or MainActivity and finishes this activity.
 */
package com.torsavia.slideshow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import adconfig.AdConfig
import app.log.AnalyticsHelper
import app.log.AppLogger
import app.ui3.CommonUtils
import com.jalralin.instashot.BaseActivity
import com.jalralin.instashot.MainActivity
import com.jalralin.instashot.adapter.base.XBaseAdapter
import com.jalralin.instashot.adapter.base.XBaseViewHolder
import com.torsavia.slideshow.utils.view.ViewPagerIndicator
import slideshow.videomaker.music.photoslideshow.R
import strings.StringDecoder

class GuideActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private val pageListener = GuidePageListener(this)
    private lateinit var actionView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var pageIndicator: ViewPagerIndicator

    override fun onBackPressed() {
        // Back walks backward through the pages. For example, on page 2 it moves to page 1, and
        // only page 0 falls through to the default back behaviour.
        val selectedIndex = viewPager.currentItem
        if (selectedIndex > 0) {
            viewPager.currentItem = selectedIndex - 1
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        val selectedIndex = viewPager.currentItem
        // Indices match the three pages set in onCreate. Any other index matches no branch, but
        // the event below is still sent.
        when (selectedIndex) {
            0, 1 -> {
                viewPager.currentItem = selectedIndex + 1
            }

            2 -> {
                val intent =
                    if (!AdConfig.isAdFree() && AnalyticsHelper.getRemoteBoolean(AnalyticsHelper.userIdKey)) {// open the pro page instead of the main screen
                        AppLogger.selectedMode = 8
                        AppLogger.scheduleMode = 8
                        AppLogger.reportByType(0)
                        AppLogger.logInfo(StringDecoder.decode("", ""))
                        AppLogger.logLine(StringDecoder.decode("", ""))
                        Intent(this, ProActivity::class.java)
                            .putExtra(StringDecoder.decode("", ""), true)
                            .putExtra(StringDecoder.decode("", ""), 3)
                    } else {
                        Intent(this, MainActivity::class.java)
                    }
                startActivity(intent)
                // Finishing here keeps the guide out of the back stack behind the screen just
                // started.
                finish()
            }
        }
        // Page 2 sends a fixed label. Pages 0 and 1 send a prefix followed by the 1-based page
        // number, so index 1 appends 2.
        AppLogger.sendEvent(StringDecoder.decode("", ""), if (selectedIndex == 2) StringDecoder.decode("", "") else (StringDecoder.decode("", "") + (selectedIndex + 1)))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_guide)
        actionView = findViewById(R.id.guide_action)!!
        descriptionView = findViewById(R.id.guide_text)!!
        viewPager = findViewById(R.id.guide_pager)!!
        pageIndicator = findViewById(R.id.guide_indicator)!!

        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val guideAdapter = GuideAdapter(this)
        // Each Pair holds a page image first and a cover image second, and GuideAdapter.convert
        // reads them in that order.
        guideAdapter.setData(
            listOf(
                Pair(R.drawable.guide_image_1, R.drawable.guide_cover_1),
                Pair(R.drawable.guide_image_2, R.drawable.guide_cover_2),
                Pair(R.drawable.guide_image_3, R.drawable.guide_cover_3)
            )
        )
        // Same text that onPageSelected sets for pages 0 and 1.
        actionView.setText(R.string.guide_button)

        viewPager.adapter = guideAdapter
        viewPager.registerOnPageChangeCallback(pageListener)
        // The indicator count is taken from the adapter data, so it always equals the number of
        // pages.
        pageIndicator.setCount(guideAdapter.data.size)
        pageIndicator.setViewPager(viewPager)
        actionView.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.unregisterOnPageChangeCallback(pageListener)
    }

    class GuidePageListener(activity: GuideActivity) :
        ViewPager2.OnPageChangeCallback() {

        /**
         * One flag per page position, so it covers positions 0 to 2.
         */
        private val pageVisited = booleanArrayOf(false, false, false)
        /**
         * Set while a drag is in progress and cleared only at idle. Settling leaves it unchanged,
         * so a page selected at the end of a swipe still sees true.
         */
        private var isUserDragging = false
        /**
         * Limits the drag event below to at most one send per listener instance.
         */
        private var hasTracked = false
        private val activityRef = activity

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            when (state) {
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    isUserDragging = true
                }

                ViewPager2.SCROLL_STATE_IDLE -> {
                    isUserDragging = false
                }
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            when (position) {
                0, 1 -> {
                    activityRef.actionView.setText(R.string.guide_button)
                    activityRef.actionView.setBackgroundResource(R.drawable.bg_guide_button)
                    if (position == 0) {
                        AppLogger.logLine(StringDecoder.decode("", ""))
                        activityRef.descriptionView.setText(R.string.guide_desc_1)
                    } else {
                        AppLogger.logLine(StringDecoder.decode("", ""))
                        activityRef.descriptionView.setText(R.string.guide_desc_2)
                    }
                }

                2 -> {
                    AppLogger.logLine(StringDecoder.decode("", ""))
                    activityRef.actionView.setText(R.string.guide_button_last)
                    activityRef.actionView.setBackgroundResource(R.drawable.bg_guide_button_last)
                    activityRef.descriptionView.setText(R.string.guide_desc_3)
                }
            }
            // Logs only the first arrival at each page. For example, first reaching position 1
            // logs with the number 2, and returning later logs nothing.
            if (!pageVisited[position]) {
                pageVisited[position] = true
                AppLogger.logInfo(StringDecoder.decode("", "") + (position + 1) + StringDecoder.decode("", ""))
            }
            // Only selections made while dragging count here. Button and back-press changes set
            // currentItem directly and never pass through the dragging state.
            if (!hasTracked && isUserDragging) {
                hasTracked = true
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * Binds each image Pair to one item_guide page.
     */
    class GuideAdapter(context: Context) :
        XBaseAdapter<Pair<Int, Int>>(context) {
        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_guide
        }

        protected override fun convert(holder: XBaseViewHolder, item: Pair<Int, Int>?) {
            if (item != null) {
                CommonUtils.setImageResourceSafe(holder.getView(R.id.guide_image), item.first)
                // The first page shows its cover in guide_cover_first and the other pages use
                // guide_cover. Both visibilities are set on every bind so that a reused holder
                // never keeps the other layout's cover.
                if (holder.getAdapterPosition() == 0) {
                    CommonUtils.setImageResourceSafe(holder.getView(R.id.guide_cover_first), item.second)
                    holder.setVisible(R.id.guide_cover_first, true)
                    holder.setVisible(R.id.guide_cover, false)
                } else {
                    CommonUtils.setImageResourceSafe(holder.getView(R.id.guide_cover), item.second)
                    holder.setVisible(R.id.guide_cover_first, false)
                    holder.setVisible(R.id.guide_cover, true)
                }
            }
        }
    }
}
