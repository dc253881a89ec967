/*
 * Wires three buttons of an options panel to the shared editing view model. The centre and left
 * buttons each send an analytics event and pass an action code, and the right button sends an
 * event and resets the edit. The binding exists only between onCreateView and onDestroyView. An
 * observer on the view model's enabled flag switches all three buttons on or off together and is
 * tied to the view lifecycle.
 */
package editor.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.OptionsPanelBinding
import app.log.AppLogger
import app.ui3.setThrottledClick
import viewmodel.PhotoEditViewModel
import slideshow.videomaker.music.photoslideshow.R
import strings.StringDecoder

class ActionButtonsFragment : Fragment(R.layout.df) {

    private var _binding: OptionsPanelBinding? = null
    private val viewModel: PhotoEditViewModel by activityViewModels()

    /**
     * Throws if read outside the view's lifetime, so it must only be used between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!

    private fun onResetClicked(view: View) {
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        viewModel.reset()
    }

    private fun onEnabledChanged(enabled: Boolean) {
        binding.centerRow.isEnabled = enabled
        binding.leftRow.isEnabled = enabled
        binding.rightRow.isEnabled = enabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The action codes 1 and 2 are passed to the view model as plain integers, and the view
        // model decides what they mean.
        binding.centerRow.setThrottledClick {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            viewModel.setAction(1)
        }
        binding.leftRow.setThrottledClick {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            viewModel.setAction(2)
        }
        binding.rightRow.setOnClickListener(::onResetClicked)
        // Observing with viewLifecycleOwner rather than the fragment stops the callback before
        // onDestroyView clears the binding it writes to.
        viewModel.enabledLiveData.observe(viewLifecycleOwner, ::onEnabledChanged)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OptionsPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy be released while the fragment
        // instance itself may live on.
        _binding = null
    }
}
