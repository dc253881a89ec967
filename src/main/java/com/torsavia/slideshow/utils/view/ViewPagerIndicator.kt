/*
 * Draws a row of dots, one per pager page, and fills the current page's dot with the active color.
 * The page count comes only from setCount, not from the pager, and onMeasure reads it. setCount
 * requests no new layout, so the count must be set before the view is measured. setViewPager
 * attaches a listener for either pager type, and each page selection stores the index and redraws.
 */
package com.torsavia.slideshow.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.text.TextUtilsCompat
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.util2.ViewUtils
import java.util.Locale

class ViewPagerIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs), ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null
    private var viewPager2: ViewPager2? = null
    private var selectedIndex: Int = 0
    private var pageCount: Int = 0
    /**
     * Each dot is 8dp across, and neighbouring dots have 8dp between them.
     */
    private val dotSize: Int = ViewUtils.dpToPx(context, 8.0f)
    private val dotSpacing: Int = ViewUtils.dpToPx(context, 8.0f)
    private val inactiveColor: Int = 922746879
    private val activeColor: Int = Color.WHITE
    private var dotBounds: RectF = RectF()
    private val dotPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    fun getCount(): Int {
        return pageCount
    }

    protected override final fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With one page or fewer, nothing is drawn.
        if (pageCount > 1 && selectedIndex >= 0) {
            var offset: Float = 0.0f
            var index: Int = 0

            while (true) {
                val _pageCount: Int = pageCount

                if (index >= _pageCount) {
                    break
                }

                // Mirror the dot order for right-to-left locales
                var actualIndex: Int = index
                // In a right-to-left locale, drawing slot 0 shows the last page; with 3 pages,
                // slot 0 maps to page 2 and slot 2 to page 0.
                if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    actualIndex = pageCount - 1 - index
                }

                val isSelected: Boolean = (actualIndex == selectedIndex)
                this.dotPaint.color = if (isSelected) activeColor else inactiveColor
                this.dotBounds.set(offset, 0.0f, (dotSize.toFloat() + offset), dotSize.toFloat())
                // Each dot moves right by its size plus the spacing, so with 8dp values the left
                // edges fall at 0, 16 and 32dp.
                offset += (dotSize + dotSpacing).toFloat()
                canvas.drawOval(this.dotBounds, this.dotPaint)
                index++
            }
        }
    }

    protected override final fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // With one page or fewer, the default size from super is kept.
        if (pageCount <= 1) return

        // Example: 3 pages give 3×8 + 2×8 = 40dp of width and 8dp of height.
        val totalSpacing: Int = dotSpacing * (pageCount - 1)
        val desiredWidth: Int = (dotSize * pageCount) + totalSpacing
        setMeasuredDimension(desiredWidth, dotSize)
    }

    public override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Scroll progress is ignored, so the highlighted dot changes only when a page is selected.
     */
    public override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    public override fun onPageSelected(position: Int) {
        // The position is not checked against pageCount, so a value outside the range leaves every
        // dot inactive.
        selectedIndex = position
        invalidate()
    }

    fun setCount(count: Int) {
        pageCount = count
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // The view registers itself, so onPageSelected above handles updates for the classic
        // pager.
        viewPager.addOnPageChangeListener(this)
    }

    fun setViewPager(viewPager2: ViewPager2) {
        this.viewPager2 = viewPager2
        // ViewPager2 takes a separate callback object, which writes the same selectedIndex.
        viewPager2?.registerOnPageChangeCallback(PageCallback())
    }

    /**
     * Declared inner so it can set the outer view's selectedIndex and invalidate it.
     */
    inner class PageCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            selectedIndex = position
            invalidate()
        }
    }
}
