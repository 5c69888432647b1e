/*
 * Runs the profile screen: a photo, name and balance header above a two-tab pager, a cash-out
 * button and a one-time tooltip. Dependencies are injected in setupViews, and the presenter drives
 * the screen through the ProfileView callbacks for profile, balance, progress, errors and
 * cash-out. A profile load starts from perform and from any ProfileEvent posted on the default
 * EventBus while the fragment is between onStart and onStop. A photo change goes through a camera
 * or gallery intent, and both paths write a file via createImageFile, which records photoPath.
 * onActivityResult then passes that path to presenter.uploadPhoto.
 */
package com.nordavan.camera.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import butterknife.BindView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.cashout.CashOutFragment
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.ui.accountoverview.AccountOverviewActivity
import com.nordavan.camera.ui.main.PanelAction
import com.nordavan.camera.ui.profile.dialog.ChangePhotoDialog
import com.nordavan.camera.ui.view.FragmentViewListener
import com.nordavan.camera.ui.view.Tooltip
import com.nordavan.camera.utils.CircleTransformation
import com.squareup.picasso.Picasso
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.profile_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.io.File
import java.io.IOException
import javax.inject.Inject

class ProfileFragment : MvpFragment<ProfileView, ProfilePresenter>(), ProfileView,
        ChangePhotoDialog.OnChangePhotoClickedListener, PanelAction {

    /**
     * createPresenter returns this field, so the injection in setupViews must have run before the
     * presenter is requested; otherwise reading the lateinit field throws.
     */
    @Inject
    lateinit var presenter: ProfilePresenter

    /**
     * Holds the flag that stops the cash-out tooltip from appearing again once it has been
     * dismissed.
     */
    @Inject
    lateinit var firstStartStore: FirstStartPreferences

    /**
     * These ButterKnife fields are nullable but are dereferenced with !! in showProgress,
     * hideProgress and the snackbar methods, so those calls need the view to exist.
     */
    @BindView(R.id.profilePhoto)
    @JvmField
    var photoView: ImageView? = null
    @BindView(R.id.loading_view)
    @JvmField
    var loadingView: View? = null
    @BindView(R.id.collapsing_toolbar)
    @JvmField
    var collapsingToolbar: CollapsingToolbarLayout? = null

    /**
     * Holds the absolute path of the newest file from createImageFile. It is read after a camera
     * or gallery result to pick what to upload, and it is kept across recreation.
     */
    private var photoPath: String? = null
    /**
     * Set only when the attaching context implements FragmentViewListener. It is cleared in
     * onDestroyView, so a late layout callback no longer reaches the host.
     */
    private var host: FragmentViewListener? = null

    /**
     * Delivering this event only triggers a profile reload; the message argument is not kept.
     */
    class ProfileEvent(message: String)

    override fun setupViews() {
        (activity!!.application as RumbleApp).appComponent.inject(this)
    }

    override fun createPresenter(): ProfilePresenter {
        return presenter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentViewListener) {
            host = context
        }
    }

    override fun onDestroyView() {
        host = null
        super.onDestroyView()
    }

    /**
     * ThreadMode.MAIN delivers on the main thread. Events arrive only while the fragment is
     * registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ProfileEvent) {
        presenter.loadProfile()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // Hands the coordinator to the host once the view has been measured
    private class LayoutListener(val view: View,val fragment: ProfileFragment, val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Global layout can fire before the view has a size. Waiting for a non-zero width and
         * height and then removing the listener hands the coordinator to the host once per
         * registration.
         */
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // onViewCreated passes the fragment root as both view and rootView, so this lookup
                // searches the fragment's own layout.
                val coordinator = rootView.findViewById<View>(R.id.coordinator)
                fragment.host?.onFragmentView(fragment, coordinator)
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the pending photo path, so a camera result that arrives after recreation can
        // still find its file.
        savedInstanceState?.let {
            photoPath = it.getString("photo_path")
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pager.adapter = ProfileAdapter(requireContext(),childFragmentManager)
        tabs.setupWithViewPager(pager)

        toolbar.inflateMenu(R.menu.profile_menu)
        // Only the close item is handled here; any other item gets the default
        // onOptionsItemSelected result.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_close) {
                requireActivity().onBackPressed()
                true
            } else {
                super.onOptionsItemSelected(item)
            }
        }

        btnCashOut.setOnClickListener { presenter.routeByUserState() }

        // Registered after the pager and toolbar are set up, so the host gets the coordinator only
        // after layout has measured the view.
        view.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(view,this,view))
    }

    override fun getLayoutId(): Int {
        return R.layout.profile_fragment
    }

    override fun showProfile(photoUrl: String, name: String) {
        // Picasso loads asynchronously and crops the image to a circle with CircleTransformation
        // before setting it.
        Picasso.with(activity).load(photoUrl).transform(CircleTransformation()).into(photoView)
        txtName.text = name
    }

    override fun showBalance(balance: String) {
        txtMoney.text = balance
        // The click listener is replaced on every balance update and always opens
        // AccountOverviewActivity.
        txtMoney.setOnClickListener {
            val intent = Intent(context, AccountOverviewActivity::class.java)
            startActivity(intent)
        }
    }

    override fun showError(it: Throwable) {
        // Falls back to the generic error string when the throwable has no message.
        val message = it.message ?: getString(R.string.err_something_went_wrong)
        Snackbar.make(pager!!, message, Snackbar.LENGTH_LONG).show()
    }

    override fun showIncompleteProfile() {
        Snackbar.make(collapsingToolbar!!, R.string.err_incomplete_profile, Snackbar.LENGTH_LONG).show()
    }

    override fun showPayoutEmailUnconfirmed() {
        Snackbar.make(collapsingToolbar!!, R.string.resend_email, Snackbar.LENGTH_LONG).show()
    }

    override fun onCameraOptionSelected() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Does nothing at all when no installed app can handle image capture.
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            var photoFile: File? = null
            // If creating the file fails, the error is logged and shown, photoFile stays null and
            // no camera is launched.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Timber.e(ex, "Could not create file")
                showError(ex)
            }
            if (photoFile != null) {
                // FileProvider turns the file into a content URI under the app's authority, and
                // the read and write grants let the camera app write the picture into it.
                val photoURI = FileProvider.getUriForFile(activity!!,
                        getString(R.string.file_provider_authority),
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The result comes back in onActivityResult with REQUEST_CAMERA, where photoPath
                // already points at this file.
                startActivityForResult(takePictureIntent, ProfileFragment.REQUEST_CAMERA)
            }
        }
    }

    override fun onGalleryOptionSelected() {
        // ACTION_GET_CONTENT returns a content URI rather than a file path, so onActivityResult
        // copies the content into a local file before uploading.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, ProfileFragment.REQUEST_GALLERY)
    }

    override fun perform() {
        Timber.d("PROFILE FRAGMENT DISPLAYED")
        showCashOutTooltip()
        presenter.loadProfile()
    }

    // Shows the cash-out tooltip once, positioned relative to the button
    private fun showCashOutTooltip(){
        if(!firstStartStore.isCashoutPresented) {
            val targetView = view?.findViewById<Button>(R.id.btnCashOut)
            val buttonLocation = IntArray(2)
            // If the button is not found, buttonLocation stays {0, 0}. For a button at screen
            // position (600, 1200), the arrow gets a top margin of 1250 and a right margin of 650,
            // and the text gets a top margin of 1400.
            targetView?.getLocationOnScreen(buttonLocation)

            val root = root_layout
            val layoutView = LayoutInflater.from(context).inflate(R.layout.tooltip_cashout, root, false)

            val image = layoutView.findViewById<View>(R.id.tooltipBottomArrow) as ImageView

            val tooltipParams = image.layoutParams as? RelativeLayout.LayoutParams
            tooltipParams?.setMargins(0, buttonLocation[1] + 50, buttonLocation[0] + 50, 0)
            tooltipParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            image.layoutParams = tooltipParams

            val textViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        setMargins(0,buttonLocation[1]+200,0,0)
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
            val textView = layoutView.findViewById<TextView>(R.id.tooltipCOTextView)
            textView.layoutParams = textViewParams

            val cashOutTooltip = Tooltip.with(activity!!)
            cashOutTooltip.setDismissListener(object: Tooltip.DismissListener{
                override fun onDismiss() {
                    // The flag is written only from the dismiss callback, so each perform shows
                    // the tooltip again until it has been dismissed once.
                    firstStartStore.isCashoutPresented = true
                }
            })
            cashOutTooltip.setContentView(layoutView)
            cashOutTooltip.setTarget(R.id.btnCashOut)
                    .setOverlayAlpha(0.3F)
                    .show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onViewCreated under the same "photo_path" key.
        outState.putString("photo_path", photoPath)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val imageFileName = "profile_photo"
        val storageDir = activity!!
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a unique part between the prefix and the suffix, so each call
        // gives a new file such as profile_photo123.jpg. A null directory makes it use the system
        // temp directory.
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        )
        // This side effect is what onActivityResult relies on to know which file to upload.
        photoPath = image.absolutePath
        return image
    }

    fun onChangeProfilePhotoClicked() {
        val dialog = ChangePhotoDialog()
        // Targets this fragment, which implements the dialog's listener interface; the request
        // code passed is REQUEST_GALLERY.
        dialog.setTargetFragment(this, REQUEST_GALLERY)
        dialog.show(fragmentManager!!, null)
    }

    /**
     * Swaps visibility so that only one of the loading view and the pager is shown at a time.
     */
    override fun showProgress() {
        loadingView!!.visibility = View.VISIBLE
        pager!!.visibility = View.GONE
    }

    override fun hideProgress() {
        loadingView!!.visibility = View.GONE
        pager!!.visibility = View.VISIBLE
    }

    /**
     * Error handler for the gallery copy; it only prints the stack trace, and nothing is shown to
     * the user.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun showCashOut() {
        val dialog = CashOutFragment()
        dialog.show(fragmentManager!!, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera wrote straight into the file at photoPath, so that path is uploaded. A
            // null path uploads nothing.
            photoPath?.let { presenter.uploadPhoto(it) }
        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            // The stream copy is I/O, so it runs on the io scheduler, and the upload is started on
            // the main thread afterwards. createImageFile inside the callable updates photoPath
            // before the success callback reads it. If data or its URI is null, nothing is copied,
            // and success uploads whatever path was stored before.
            Completable.fromCallable {
                data?.data?.let { uri ->
                    activity!!.contentResolver.openInputStream(uri).use { inputStream ->
                        val file = createImageFile()
                        file.outputStream().use { output ->
                            inputStream?.copyTo(output)
                        }
                    }
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ photoPath?.let { presenter.uploadPhoto(it) } },
                            ErrorLogger)
        }

        // propagate activity results to all children
        childFragmentManager
                .fragments
                .filter { it != null }
                .forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    companion object {

        /**
         * These request codes tell camera results from gallery results in onActivityResult.
         */
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_GALLERY = 2

    }
}
