/*
 * Drives a drawing-options panel with three kinds of control. The seek bar sends its progress and
 * seeking state to the shared view model, five toggles choose one EditMode, and eight colour
 * circles choose a colour. onViewCreated first runs setupListeners, which pushes the defaults to
 * the view model: freehand mode, progress 25 and the bk colour. It then runs setupColorList, which
 * pairs each circle with its colour and marks circle 3 as current, so the panel matches that
 * default colour. onClick sorts each click into either a colour pick or a mode change.
 */
package editor.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.ColorPanelBinding
import edit.EditMode
import viewmodel.PhotoEditViewModel
import com.torsavia.slideshow.photo.edit.widget.ColorCircle
import slideshow.videomaker.music.photoslideshow.R

class ColorPanelFragment : Fragment(R.layout.dc), SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private var _binding: ColorPanelBinding? = null
    private val viewModel: PhotoEditViewModel by activityViewModels()
    /**
     * selectedColorCircle is the circle currently marked; previousColorCircle is kept only so that
     * circle can be unmarked on the next pick.
     */
    private var selectedColorCircle: ColorCircle? = null
    private var previousColorCircle: ColorCircle? = null
    /**
     * onClick looks up the colour here by the clicked circle, so a circle that is not in this list
     * never changes the colour.
     */
    private val colorEntries = mutableListOf<Pair<Int, ColorCircle>>()

    private val binding get() = _binding!!

    private fun setupColorList() {
        // With no activity it returns before registering anything, which leaves the circles
        // without click listeners and with no circle marked.
        val ctx = activity ?: return
        colorEntries.add(Pair(Color.WHITE, binding.colorCircle1))
        colorEntries.add(Pair(Color.BLACK, binding.colorCircle2))
        colorEntries.add(Pair(ContextCompat.getColor(ctx, R.color.bk), binding.colorCircle3))
        colorEntries.add(Pair(ContextCompat.getColor(ctx, R.color.bt), binding.colorCircle4))
        colorEntries.add(Pair(ContextCompat.getColor(ctx, R.color.bq), binding.colorCircle5))
        colorEntries.add(Pair(ContextCompat.getColor(ctx, R.color.bp), binding.colorCircle6))
        colorEntries.add(Pair(ContextCompat.getColor(ctx, R.color.bs), binding.colorCircle7))
        colorEntries.add(Pair(ContextCompat.getColor(ctx, R.color.br), binding.colorCircle8))

        colorEntries.forEach { it.second.setOnClickListener(this) }

        selectedColorCircle = binding.colorCircle3
        previousColorCircle = selectedColorCircle
    }

    private fun setupListeners() {
        binding.seekBar.setOnSeekBarChangeListener(this)
        binding.fourthToggle.setOnClickListener(this)
        binding.fifthToggle.setOnClickListener(this)
        binding.secondToggle.setOnClickListener(this)
        binding.firstToggle.setOnClickListener(this)
        binding.thirdToggle.setOnClickListener(this)

        // selectMode runs before the colour list exists, but it only touches the toggles and the
        // view model, so the order is harmless.
        selectMode(EditMode.FREEHAND)
        viewModel.setProgress(25)
        val ctx = activity ?: return
        viewModel.setColor(ContextCompat.getColor(ctx, R.color.bk))
    }

    /**
     * Checks exactly the toggle matching mode and clears the other four, so the toggles act like a
     * radio group, then forwards the mode.
     */
    private fun selectMode(mode: EditMode) {
        binding.fourthToggle.isChecked = (mode == EditMode.FREEHAND)
        binding.fifthToggle.isChecked = (mode == EditMode.RECT)
        binding.secondToggle.isChecked = (mode == EditMode.CIRCLE)
        binding.firstToggle.isChecked = (mode == EditMode.ARROW)
        binding.thirdToggle.isChecked = (mode == EditMode.ERASER)
        viewModel.setMode(mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupColorList()
    }

    override fun onClick(v: View?) {
        when {
            v is ColorCircle -> {
                // Tapping the circle that is already selected is ignored, so no repeated colour
                // update is sent.
                if (v == selectedColorCircle) return
                previousColorCircle = selectedColorCircle
                selectedColorCircle = v
                // Example: with circle 3 selected, tapping circle 1 unmarks 3, marks 1 and sends
                // Color.WHITE to the view model.
                previousColorCircle?.setIsSelected(false)
                selectedColorCircle?.setIsSelected(true)
                val color = colorEntries.firstOrNull { it.second == v }?.first
                if (color != null) viewModel.setColor(color)
            }
            // The toggle ids are checked only after the ColorCircle branch, so a click on a circle
            // never reaches these comparisons.
            v?.id == R.id.a1u -> selectMode(EditMode.FREEHAND)
            v?.id == R.id.a5v -> selectMode(EditMode.RECT)
            v?.id == R.id.iy -> selectMode(EditMode.CIRCLE)
            v?.id == R.id.d8 -> selectMode(EditMode.ARROW)
            v?.id == R.id.a08 -> selectMode(EditMode.ERASER)
        }
    }

    /**
     * Every change is forwarded, including ones not made by the user, because fromUser is ignored.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        viewModel.setProgress(progress)
    }

    /**
     * The seeking flag is true only while a finger is on the bar, between these two callbacks.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        viewModel.setSeeking(true)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        viewModel.setSeeking(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ColorPanelBinding.inflate(inflater, container, false)
        return binding.root
    }
}
