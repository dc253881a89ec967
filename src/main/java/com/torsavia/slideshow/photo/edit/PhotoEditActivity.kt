/*
 * Hosts a photo edit view for a single image whose Uri arrives as an intent extra, and switches
 * the screen between three numbered modes held in a PhotoEditViewModel. Live data from the view
 * model drives the title, the three header icons, the bottom fragment and the edit view's touch
 * mode, while the icon clicks write back to it through setAction and updateSize. The image is
 * decoded on the IO dispatcher and shown on the main thread. Saving takes the bitmap from the edit
 * view, writes it on IO, and reports through the SaveListener callbacks, which post the saved path
 * on the event bus and finish.
 */
package com.torsavia.slideshow.photo.edit

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import app.binding.BrushPanelBinding
import app.draw.PathListener
import app.model.FilePath
import app.ui3.setThrottledClick
import app.ui3.ShownPromptDialog
import app.util2.AppToast
import app.util2.EventBusHelper
import app.util3.ImageUtils
import edit.EditMode
import com.torsavia.slideshow.application.BaseGlitchActivity
import editor.ui.ActionButtonsFragment
import editor.ui.ColorPanelFragment
import editor.ui.VideoRatioFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notch.NotchPadding
import notch.NotchSupport
import saving.SaveListener
import slideshow.videomaker.music.photoslideshow.R
import strings.StringDecoder
import viewmodel.PhotoEditViewModel

/**
 * Implements CoroutineScope over a MainScope, so each bare launch in this class starts on the main
 * thread; PathListener and SaveListener are the callbacks the edit view and the save step report
 * through.
 */
class PhotoEditActivity : BaseGlitchActivity(), CoroutineScope, PathListener, SaveListener {

    companion object {
        @JvmField
        val PHOTO_EDIT_KEY = StringDecoder.decode("", "")
        private val EXTRA_IMAGE_URI = StringDecoder.decode("", "")

        /**
         * Builds an intent for this activity that carries the image Uri as a parcelable extra.
         */
        fun createIntent(context: Context, key: String, imagePath: Uri): Intent {
            return Intent(context, PhotoEditActivity::class.java)
                .putExtra(StringDecoder.decode("", ""), imagePath)
        }
    }

    private var binding: BrushPanelBinding? = null

    /**
     * Snapshot of the view model's size taken on entering mode 1; the first icon restores it when
     * leaving mode 1.
     */
    private var imageSize: IntArray? = null

    /**
     * Set by a rotation, a mode 1 commit or a mode 2 undo, and never cleared; it decides whether
     * back in mode 0 asks before leaving.
     */
    private var hasChanges: Boolean = false

    /**
     * Cancelled in onDestroy, which also stops any image load or save still running in it.
     */
    private val scope = MainScope()

    /**
     * Kept so that either dialog button can dismiss the dialog it belongs to.
     */
    private var exitDialog: AlertDialog? = null

    private val editViewModel by viewModels<PhotoEditViewModel>()

    // The first return to mode 0 (at startup) keeps the current edit mode.
    private var skipNextModeDialog: Boolean = true

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onNotchInfo(info: NotchSupport.NotchInfo) {
        super.onNotchInfo(info)
        NotchPadding.addTopMargin(getBinding().photoEditView, info)
    }

    override fun onPathFinished() {
        updateActionButtons()
    }

    /**
     * May be called off the main thread, so the UI work is relaunched on the main scope. With a
     * null path only the progress bar is hidden and the activity stays open.
     */
    override fun onSaveSuccess(filePath: String?) {
        launch {
            getBinding().progressBar.visibility = View.GONE
            filePath?.let {
                EventBusHelper.getInstance().postEvent(FilePath(it))
                finish()
            }
        }
    }

    /**
     * Also called directly by saveImage when the edit view has no bitmap; controls are re-enabled
     * so the user can try saving again.
     */
    override fun onSaveFailed(exception: Exception?) {
        launch {
            AppToast.showText(this@PhotoEditActivity, getString(R.string.rq))
            getBinding().progressBar.visibility = View.GONE
            getViewModel().setEnabled(true)
        }
    }

    private fun resetMode() {
        getBinding().photoEditView.setMode(EditMode.NONE)
    }

    /**
     * The current slider size is reapplied after the mode change so the new tool draws at the size
     * the brush view shows.
     */
    private fun applyMode(mode: EditMode) {
        getBinding().photoEditView.setMode(mode)
        setPaintSize(getBinding().brushSizeView.getCurrentSize())
        updateActionButtons()
    }

    /**
     * Valid only once onCreate has inflated the binding; any earlier call throws.
     */
    private fun getBinding(): BrushPanelBinding {
        return binding!!
    }

    /**
     * API 33 and up use the typed getParcelableExtra; older versions fall back to the untyped
     * form. A missing Uri returns null, which makes loadImage show a toast and finish.
     */
    private fun loadBitmapFromIntent(): Bitmap? {
        val photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_IMAGE_URI, Uri::class.java)
        } else {
            intent.getParcelableExtra<Uri>(EXTRA_IMAGE_URI)
        }

        if (photoUri == null) {
            return null
        }

        return ImageUtils.loadBitmap(this, photoUri)
    }

    private fun getViewModel(): PhotoEditViewModel {
        return editViewModel
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * In mode 0 it leaves directly, or asks first when there are changes. In any other mode it
     * clicks the first icon, which cancels mode 1 or 2 and returns to mode 0; with a null mode
     * that click does nothing.
     */
    private fun handleBack() {
        val mode = getViewModel().mode().value

        if (mode != null && mode == 0) {
            if (hasChanges) {
                showExitDialog()
            } else {
                finish()
            }
        } else {
            getBinding().firstIcon.performClick()
        }
    }

    private fun showExitDialog() {
        // Skipped while the activity is finishing so no dialog opens on a closing window.
        if (this.isFinishing) {
            return
        }
        this.exitDialog = ShownPromptDialog(this).setTitle(null as String?)
            .setMessage(getString(R.string.bp))
            .setPositiveButton(
                getString(R.string.bo),
                resources.getColor(R.color.bi),
                View.OnClickListener { view: View? -> this.onExitDialogCancel(view) })
            .setNegativeButton(
                getString(R.string.f9),
                resources.getColor(R.color.bk),
                View.OnClickListener { view: View? -> this.onExitDialogConfirm(view) })
            .getDialog()
    }

    /**
     * The positive button only dismisses, keeping the user in the editor.
     */
    private fun onExitDialogCancel(view: View?) {
        if (this.exitDialog != null) {
            this.exitDialog!!.dismiss()
        }
    }

    /**
     * The negative button dismisses and finishes, dropping unsaved changes.
     */
    private fun onExitDialogConfirm(view: View?) {
        if (this.exitDialog != null) {
            this.exitDialog!!.dismiss()
        }
        this.finish()
    }

    /**
     * Observers use this activity as lifecycle owner, so they run only while it is started and are
     * removed when it is destroyed.
     */
    private fun observeViewModel() {
        getViewModel().mode().observe(
            this,
            Observer { mode: Int? -> this.onModeChanged(mode) })
        getViewModel().size().observe(
            this,
            Observer { sizes: IntArray? -> this.onSizeChanged(sizes) })
        getViewModel().processRequests().observe(
            this,
            Observer { request: Int? -> this.onProcessRequested(request) })
        getViewModel().progress().observe(
            this,
            Observer { progress: Int? -> this.onProgressChanged(progress) })
        getViewModel().toolVisible().observe(
            this,
            Observer { visible: Boolean -> this.onToolVisibilityChanged(visible) })
        getViewModel().color().observe(
            this,
            Observer { color: Int? -> this.onColorChanged(color) })
        getViewModel().modeEvent().observe(
            this,
            Observer { mode: EditMode -> this.onModeEvent(mode) })
        getViewModel().saveEnabled().observe(
            this,
            Observer { enabled: Boolean -> this.onSaveEnabledChanged(enabled) })
    }

    /**
     * Mode 1 puts the view in PAN with the edit fragment and records the size snapshot; mode 2
     * puts it in FREEHAND with the color panel and shows the third icon; mode 0 shows the tool
     * fragment. Other values are ignored. Example: the first mode 0 at startup only clears
     * skipNextModeDialog, but a later return from mode 2 to mode 0 calls resetMode and the view
     * drops to NONE.
     */
    private fun onModeChanged(mode: Int?) {
        if (mode == null || mode != 0) {
            if (mode == null || mode != 1) {
                if (mode != null && mode == 2) {
                    getBinding().titleText.setText(R.string.bg)
                    getBinding().thirdIcon.setVisibility(View.VISIBLE)
                    getBinding().photoEditView.setMode(EditMode.FREEHAND)
                    getBinding().firstIcon.setImageResource(R.drawable.c5)
                    this.showFilterFragment()
                }
            } else {
                getBinding().titleText.setText(R.string.dc)
                getBinding().thirdIcon.setVisibility(View.GONE)
                getBinding().photoEditView.setMode(EditMode.PAN)
                getBinding().firstIcon.setImageResource(R.drawable.c5)
                this.imageSize = getViewModel().size().value
                this.showEditFragment()
            }
        } else {
            getBinding().titleText.setText(R.string.oo)
            getBinding().thirdIcon.setVisibility(View.GONE)
            getBinding().firstIcon.setImageResource(R.drawable.j1)
            this.showToolFragment()
            if (this.skipNextModeDialog) {
                this.skipNextModeDialog = false
            } else {
                this.resetMode()
            }
        }
    }

    /**
     * Sizes reach the view only in mode 1, and the array must hold at least two entries.
     */
    private fun onSizeChanged(sizes: IntArray?) {
        val mode = getViewModel().mode().value
        if (mode != null && mode == 1) {
            getBinding().photoEditView.setViewSize(sizes!![0], sizes[1])
        }
    }

    /**
     * The request value is not read; each request rotates the image 90 degrees and swaps width and
     * height, so [1200, 800] becomes [800, 1200]. A missing size is treated as [0, 0].
     */
    private fun onProcessRequested(request: Int?) {
        hasChanges = true

        var sizes = getViewModel().size().value
        if (sizes == null) {
            sizes = intArrayOf(0, 0)
        }

        getViewModel().updateSize(intArrayOf(sizes[1], sizes[0]))
        getBinding().photoEditView.rotate90()
    }

    /**
     * Requires a non-null progress; setupClickListeners seeds it with 0.
     */
    private fun onProgressChanged(progress: Int?) {
        this.setProgressValue(progress!!)
    }

    private fun onToolVisibilityChanged(visible: Boolean) {
        val sizeView = getBinding().brushSizeView
        sizeView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun onColorChanged(color: Int?) {
        this.setBrushColor(color!!)
    }

    private fun onModeEvent(mode: EditMode) {
        this.applyMode(mode)
    }

    /**
     * Both icons are enabled and disabled together, which blocks clicks while a load or save is
     * running.
     */
    private fun onSaveEnabledChanged(enabled: Boolean) {
        val secondIcon = getBinding().secondIcon
        secondIcon.setEnabled(enabled)
        getBinding().firstIcon.setEnabled(enabled)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is inflated before the other steps because each of them goes through
        // getBinding.
        super.onCreate(savedInstanceState)
        binding = BrushPanelBinding.inflate(layoutInflater)
        setContentView(getBinding().getRoot())
        this.setupClickListeners()
        this.observeViewModel()
        this.loadImage()
    }

    private fun setupClickListeners() {
        // Per mode: 0 behaves like back; 1 restores the size snapshot, calls saveState and returns
        // to mode 0; 2 clears edits and returns to mode 0.
        getBinding().firstIcon.setThrottledClick {
            val mode = getViewModel().mode().value

            if (mode != null && mode == 0) {
                handleBack()
            } else if (mode != null && mode == 1) {
                // Without a snapshot the size falls back to [0, 0].
                val sizes =
                    if (this@PhotoEditActivity.imageSize != null) this@PhotoEditActivity.imageSize!! else intArrayOf(
                        0,
                        0
                    )
                getViewModel().updateSize(sizes)
                getBinding().photoEditView.saveState()
                getViewModel().setAction(0)
            } else if (mode != null && mode == 2) {
                getBinding().photoEditView.clearEdits()
                getViewModel().setAction(0)
            }
        }
        // Per mode: 0 saves the image; 1 commits edits; 2 undoes. Modes 1 and 2 then return to
        // mode 0 and mark the image changed.
        getBinding().secondIcon.setThrottledClick {
            val mode = getViewModel().mode().value

            if (mode != null && mode == 0) {
                saveImage()
            } else if (mode != null && mode == 1) {
                getBinding().photoEditView.commitEdits()
                hasChanges = true
                getViewModel().setAction(0)
            } else if (mode != null && mode == 2) {
                getBinding().photoEditView.undo()
                hasChanges = true
                getViewModel().setAction(0)
            }
        }
        // Resets the view, then recomputes whether this icon stays clickable.
        getBinding().thirdIcon.setOnClickListener(View.OnClickListener { view: View ->
            getBinding().photoEditView.resetView()

            this@PhotoEditActivity.updateActionButtons()
        })

        // Registering this activity is what makes onPathFinished fire after each stroke.
        getBinding().photoEditView.setOnHandleBrushListener(this)
        getViewModel().setProgress(0)
    }

    private fun loadImage(): Job {
        // The progress bar and disabled controls are set on the main thread before decoding moves
        // to IO. A null or recycled bitmap shows a toast and finishes. The size is sent to the
        // view model before the bitmap reaches the view.
        return this.launch {
            getBinding().progressBar.visibility = View.VISIBLE
            getViewModel().setEnabled(false)

            val bitmap = withContext(Dispatchers.IO) {
                this@PhotoEditActivity.loadBitmapFromIntent()
            }

            if (bitmap != null && !bitmap.isRecycled) {
                getViewModel().setImageSize(bitmap.width, bitmap.height)
                getBinding().photoEditView.setImageBitmap(bitmap)

                getBinding().progressBar.visibility = View.GONE

                getViewModel().setEnabled(true)
            } else {
                AppToast.showText(
                    this@PhotoEditActivity,
                    getString(R.string.nu)
                )
                finish()
            }
        }
    }

    private fun saveImage(): Job {
        // The bitmap is read from the view on the main thread, and only the write runs in a child
        // coroutine on IO. The write is given this activity, and the save callbacks relaunch on
        // the main scope, so they work from any thread.
        return this.launch {
            getBinding().progressBar.visibility = View.VISIBLE
            getViewModel().setEnabled(false)
            val bitmap = getBinding().photoEditView.getBitmap()

            if (bitmap == null) {
                this@PhotoEditActivity.onSaveFailed(null)
            } else {
                this.launch(
                    Dispatchers.IO
                ) {
                    ImageUtils.saveBitmap(bitmap, this@PhotoEditActivity)
                }
            }
        }
    }

    private fun showFilterFragment() {
        // The fragment is reused by tag when present. All three show methods replace the same
        // container, so only one bottom fragment is shown at a time.
        val filterFragment =
            supportFragmentManager.findFragmentByTag(ColorPanelFragment::class.java.simpleName)
                ?: ColorPanelFragment()
        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            replace(
                R.id.a2_,
                filterFragment,
                ColorPanelFragment::class.java.simpleName
            )
            commit()
        }
    }

    private fun showEditFragment() {
        val editFragment = supportFragmentManager.findFragmentByTag(VideoRatioFragment::class.java.simpleName)
            ?: VideoRatioFragment()
        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            replace(
                R.id.a2_,
                editFragment,
                VideoRatioFragment::class.java.simpleName
            )
            commit()
        }
    }

    private fun showToolFragment() {
        val bottomFragment =
            supportFragmentManager.findFragmentByTag(ActionButtonsFragment::class.java.simpleName)
                ?: ActionButtonsFragment()
        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            replace(
                R.id.a2_,
                bottomFragment,
                ActionButtonsFragment::class.java.simpleName
            )
            commit()
        }
    }

    /**
     * The slider position is set first, and the size it maps to is then passed on to the edit
     * view.
     */
    private fun setProgressValue(i: Int) {
        getBinding().brushSizeView.setCurrentProgress(i)
        setPaintSize(getBinding().brushSizeView.getCurrentSize())
    }

    /**
     * The color goes to both the brush preview and the pen so the two stay the same.
     */
    private fun setBrushColor(i: Int) {
        getBinding().brushSizeView.setInternalColor(i)
        getBinding().photoEditView.setPenColor(i)
    }

    private fun setPaintSize(f: Float) {
        getBinding().photoEditView.setPaintSize(f)
    }

    private fun updateActionButtons() {
        // The third icon becomes visible, dimmed to 0.3 alpha and made unclickable while the edit
        // view reports no edit.
        getBinding().thirdIcon.visibility = View.VISIBLE
        val canClick = getBinding().photoEditView.isEditing()

        getBinding().thirdIcon.alpha = if (canClick) 1.0f else 0.3f
        getBinding().thirdIcon.isClickable = canClick
        getBinding().thirdIcon.isEnabled = canClick
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the main scope and every coroutine launched from it, including the IO save
        // child.
        cancel()
    }
}
