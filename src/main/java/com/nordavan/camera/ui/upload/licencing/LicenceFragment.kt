/*
 * Lets the user pick a licence for a video before upload. Licence options are built from resource
 * arrays and shown in a RecyclerView through LicenceAdapter. Row selection, the exclusive checkbox
 * and the terms checkbox are forwarded to LicencePresenter, which drives the UI back through
 * showFileInfo and setActionEnabled. The host context must implement LicenceFragmentListener, and
 * dismiss reports acceptance to it. Until isVideoUploadPresented is set, a 500 ms timer shows a
 * tooltip on row 0, and dismissing it shows a second tooltip on row 3.
 */
package com.nordavan.camera.ui.upload.licencing

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnClick
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.ui.view.Tooltip
import com.nordavan.camera.utils.createSpanWithLink
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.licence_fragment.*
import kotlinx.android.synthetic.main.tooltip_upload1.view.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LicenceFragment : MvpFragment<LicenceView, LicencePresenter>(), LicenceAdapter.LicenceListener,
        LicenceView {

    companion object Factory {

        /**
         * The Uri goes into the arguments under "arg_video_id", and videoUri reads it back with
         * the same key, so the two keys must change together.
         */
        fun newInstance(videoUri: Uri): Fragment {
            val fragment = LicenceFragment()
            val args = Bundle()
            args.putParcelable("arg_video_id", videoUri)
            fragment.arguments = args

            return fragment
        }

    }

    /**
     * Injected in setupViews, and createPresenter hands back this same instance, so injection must
     * happen before the presenter is first read, or the lateinit access throws.
     */
    @Inject
    lateinit var presenter: LicencePresenter

    /**
     * Set in onAttach and cleared in onDetach, so dismiss does nothing while the fragment is
     * detached.
     */
    private var listener: LicenceFragmentListener? = null

    @BindView(R.id.recyclerView)
    @JvmField
    var recyclerView: RecyclerView? = null

    @BindView(R.id.checkTerms)
    @JvmField
    var termsCheck: CheckBox? = null

    @BindView(R.id.checkExclusive)
    @JvmField
    var exclusiveCheck: CheckBox? = null

    @BindView(R.id.btnNext)
    @JvmField
    var nextBtn: Button? = null

    @Inject lateinit var firstStartStore: FirstStartPreferences

    /**
     * Holds the tooltip timer from onViewCreated so onDetach can cancel it if it is still pending.
     */
    private var disposable: Disposable? = null

    /**
     * Built on first use without locking, so it must only be accessed from the main thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { LicenceAdapter(buildOptions().toMutableList(), this) }

    /**
     * arguments!! throws if the fragment was not created through newInstance, and a missing Uri
     * yields null, which onResume turns into the string "null".
     */
    private val videoUri: Uri? by lazy(LazyThreadSafetyMode.NONE) { arguments!!.getParcelable<Uri>("arg_video_id") }

    override fun getLayoutId(): Int {
        return R.layout.licence_fragment
    }

    override fun setupViews() {
        (activity!!.application as RumbleApp).appComponent.inject(this)
    }

    /**
     * Fails fast when the host does not implement the callback interface that dismiss relies on.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LicenceFragmentListener) {
            listener = context
        } else {
            throw IllegalStateException("$context must implement LicenceFragmentListener")
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
        disposable!!.dispose()
    }

    /**
     * The clicked view is cast to CheckBox, and its new checked state is passed to the presenter.
     */
    fun onExclusiveClicked(view: View) {
        presenter.setExclusive((view as CheckBox).isChecked)
    }

    @OnClick(R.id.btnNext)
    fun onNextClicked() {
        presenter.onDismissClicked()
    }

    /**
     * Runs on every resume, not only the first, so the file is loaded again each time the screen
     * returns.
     */
    override fun onResume() {
        super.onResume()
        presenter.loadFile(videoUri.toString())
    }

    fun onTermsClicked(view: View) {
        presenter.setTermsAccepted((view as CheckBox).isChecked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // Without LinkMovementMethod, the link span set on the next line would not respond to
        // taps.
        termsCheck?.movementMethod = LinkMovementMethod.getInstance()
        termsCheck?.text = context!!.createSpanWithLink(
                R.string.click_here_if_you_agree_with_our_, R.string.terms_of_service,
                "https://videosite.example/s/terms.html?noheader")

        // Show the first upload tooltip after a short delay
        disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(::showTooltip1)

        // The video management text and separator stay visible until firstStartStore reports
        // isVideoUploadFinished.
        if (!firstStartStore.isVideoUploadFinished) {
            videoManagementDescription.visibility = View.VISIBLE
            videoManagementSeparator.visibility = View.VISIBLE
        } else {
            videoManagementDescription.visibility = View.GONE
            videoManagementSeparator.visibility = View.GONE
        }
    }

    override fun createPresenter(): LicencePresenter {
        return presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismiss() {
        listener?.onLicenceAccepted()
    }

    /**
     * Adapter callback: the chosen licence id goes to the presenter rather than being kept here.
     */
    override fun onLicenceSelected(id: Long) {
        presenter.setLicenceId(id)
    }

    /**
     * Each zip stops at the shorter side, so five ids with four titles give four options. desc
     * starts empty and is filled by the last zip, and battleEligible is kept as a string.
     */
    private fun buildOptions(): List<LicenceAdapter.LicenceOption> {
        val ids = resources.getIntArray(R.array.licence_ids)
        val titles = resources.getStringArray(R.array.licence_options_titles)
        val subtitles = resources.getStringArray(R.array.licence_options_subtitles)
        val battleEligible = resources.getStringArray(R.array.licence_options_battle_eligible)
        val arrDescription = resources.getStringArray(R.array.licence_options_text)
        return ids.zip(titles) { id, title ->
            LicenceAdapter.LicenceOption(id.toLong(), title, desc = "")
        }.zip(subtitles) { licenceOption, subtitle ->
            licenceOption.copy(subtitle = subtitle)
        }.zip(battleEligible) { licenceOption, eligible ->
            licenceOption.copy(battleEligible = eligible)
        }.zip(arrDescription) { licenceOption, desc ->
            licenceOption.copy(desc = desc)
        }.toList()
    }

    private fun showTooltip1() {
        if (!firstStartStore.isVideoUploadPresented) {
            // If row 0 has no view holder yet, no tooltip is shown. Because the flag is set only
            // after the second tooltip, the sequence is tried again the next time the view is
            // created.
            val view: View = recyclerView?.findViewHolderForItemId(adapter.getItemId(0))?.itemView ?: return

            val p = intArrayOf(0, 0)
            view.getLocationOnScreen(p)
            val anchorButton = view.findViewById<View>(R.id.imgExpand) as ImageButton

            val customView = LayoutInflater.from(context).inflate(R.layout.tooltip_upload1, root_layout, false)
            val tooltipBottomRightArrow = customView.findViewById<ImageView>(R.id.tooltipBottomRightArrow)
            val originalParamsArrow = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            // The arrow's margins come from the row's screen position: a row at (0, 400) gives a
            // top margin of 400 and a right margin of 150.
            originalParamsArrow.setMargins(0, p[1], p[0] + 150, 0)
            originalParamsArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            tooltipBottomRightArrow.layoutParams = originalParamsArrow

            val originalParamsText = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            // The text sits 100 px above the row's top, so a row at y 400 puts the text at 300.
            originalParamsText.setMargins(0, p[1] - 100, 0, 0)
            originalParamsText.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            originalParamsText.addRule(RelativeLayout.CENTER_HORIZONTAL)
            customView.tooltipTextView.layoutParams = originalParamsText

            val tooltip = Tooltip.create(activity!!)
            // Dismissing the first tooltip is what triggers the second one.
            tooltip.setDismissListener(object : Tooltip.DismissListener {
                override fun onDismiss() {
                    showTooltip2()
                }
            })
            tooltip.contentView = customView
            tooltip.anchorTo(anchorButton).position().show()
        }
    }

    interface LicenceFragmentListener {

        fun onLicenceAccepted()

    }

    /**
     * Applies the presenter's state to the adapter selection and both checkboxes, which must
     * already be bound or the !! throws.
     */
    override fun showFileInfo(id: Long, exclusive: Boolean, isTermsAccepted: Boolean) {
        adapter.selectItem(id)
        exclusiveCheck!!.isChecked = exclusive
        termsCheck!!.isChecked = isTermsAccepted
    }

    /**
     * Controls whether the Next button, whose click goes to presenter.onDismissClicked, can be
     * pressed.
     */
    override fun setActionEnabled(isEnabled: Boolean) {
        nextBtn!!.isEnabled = isEnabled
    }

    private fun showTooltip2() {
        // This anchors to the row at adapter position 3. If that row has no view holder (not laid
        // out), no tooltip appears and nothing is recorded.
        val item = recyclerView?.findViewHolderForItemId(adapter.getItemId(3))
        val view: View? = item?.itemView
        val p = intArrayOf(0, 0)
        view?.getLocationOnScreen(p)
        val anchorButton = view?.findViewById<View>(R.id.imgExpand) as? ImageButton ?: return
        val customView = LayoutInflater.from(context).inflate(R.layout.tooltip_upload2, root_layout, false)
        val tooltipBottomRightArrow = customView.findViewById<ImageView>(R.id.tooltipBottomRightArrow)
        val originalParamsArrow = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The arrow sits 70 px lower than in the first tooltip: a row at (0, 900) gives a top
        // margin of 970 and a right margin of 150.
        originalParamsArrow.setMargins(0, p[1] + 70, p[0] + 150, 0)
        originalParamsArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        tooltipBottomRightArrow.layoutParams = originalParamsArrow

        val tooltip = Tooltip.create(activity!!)
        tooltip.setDismissListener(object : Tooltip.DismissListener {
            override fun onDismiss() {
                // The flag is recorded only here, so the full two-tooltip sequence repeats until
                // the second tooltip has been shown and dismissed.
                firstStartStore.isVideoUploadPresented = true
            }
        })
        tooltip.contentView = customView
        tooltip.anchorTo(anchorButton).position().show()
    }
}
