/*
 * Shows a horizontal list of frame ratios and writes the tapped ratio to the shared view model as
 * a width and height pair. setupRatioList builds the list and adds a custom entry when the view
 * model already has an image size. It then marks the entry that matches the view model's current
 * ratio and scrolls to it when it lies past index 4. The context and the inflated root view are
 * kept in fields, so setupRatioList depends on onAttach and onCreateView having run first.
 */
package editor.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ratio.FrameRatioItem
import app.util.DensityUtils
import app.util2.RecyclerItemTouchListener
import app.util2.ViewUtils
import viewmodel.PhotoEditViewModel
import com.jalralin.instashot.adapter.videoadapter.VideoRatioAdapter
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration
import slideshow.videomaker.music.photoslideshow.R

class VideoRatioFragment : Fragment(), View.OnClickListener {

    companion object

    private var attachedContext: Context? = null
    private var rootView: View? = null
    private var ratioAdapter: VideoRatioAdapter? = null
    private val viewModel: PhotoEditViewModel by activityViewModels()

    private fun setupEmptyListeners() {
    }

    private fun setupRatioList() {
        val ratios = FrameRatioItem.createFrameRatios(activity)

        // The custom entry has ratio -1 by -1 and is inserted at index 1, which moves every later
        // entry down by one position.
        if (viewModel.imageSizeLiveData().value != null) {
            val customerRatioItem = FrameRatioItem()
                .setItemType(3)
                .setRatioSize(-1, -1)
                .setIconRes(R.drawable.a0e)
                .setGroupId(R.drawable.f3)
            ratios.add(1, customerRatioItem.setTitle(attachedContext!!.resources.getString(R.string.o0))
                .setLabelWidthDp(DensityUtils.dpToPx(requireContext(), 56.0f))
                .setHeightDp(DensityUtils.dpToPx(requireContext(), 56.0f)))
        }

        val list = rootView!!.findViewById<RecyclerView>(R.id.a63)!!
        // The same converted spacing is given to the decoration for both of its spacing arguments.
        val spacing = ViewUtils.dpToPx(attachedContext, 16f)
        list.addItemDecoration(
            ItemSpacingDecoration(
                attachedContext,
                spacing,
                spacing
            )
        )

        ratioAdapter = VideoRatioAdapter(ratios)
        list.adapter = ratioAdapter

        // Each index whose width and height equal the stored pair is marked in turn, so when
        // several match, the last one stays selected.
        viewModel.ratioSizeLiveData().value?.let { current ->
            for (i in ratios.indices) {
                if (ratios[i].getRatioWidth() == current[0] && ratios[i].getRatioHeight() == current[1]) {
                    ratioAdapter?.setSelectedPosition(i)
                }
            }
        }
        list.layoutManager = LinearLayoutManager(attachedContext, LinearLayoutManager.HORIZONTAL, false)

        object : RecyclerItemTouchListener(list) {
            override fun onItemSingleTap(e: MotionEvent, vh: RecyclerView.ViewHolder?, position: Int) {
                // -1 means the tap did not land on an item, so the tap is ignored.
                if (position == -1) return
                val selected = ratios[position] ?: return
                ratioAdapter?.setSelectedPosition(position)
                // Example: tapping the custom entry sends intArrayOf(-1, -1), which the matching
                // loop above will later select again.
                viewModel.setRatio(intArrayOf(selected.getRatioWidth(), selected.getRatioHeight()))
            }
        }

        // Positions 0 to 4 stay at the start of the list; a selection at 5 or later is scrolled
        // into view. With no adapter the fallback of 0 skips the scroll.
        if ((ratioAdapter?.selectedPosition ?: 0) > 4) {
            list.scrollToPosition(ratioAdapter?.selectedPosition ?: 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRatioList()
        setupEmptyListeners()
    }

    override fun onClick(v: View) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for setupRatioList, which uses it for the title string, the spacing and the layout
        // manager.
        attachedContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.cv, container, false)
        return rootView
    }
}
