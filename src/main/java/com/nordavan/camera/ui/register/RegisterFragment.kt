/*
 * Registration screen that reads name, username, email, password, repeated password and referrer
 * from its input layouts and passes them to RegisterPresenter. It implements RegisterView, whose
 * methods switch between the loading animation and the form, set or clear field errors, show
 * failures and finish a sign-up. When built with newInstance, the ARG_FACEBOOK_* arguments switch
 * it to a reduced form: email and name are prefilled, the name and password fields are hidden, and
 * the register button sends the stored id and token. A credentials GoogleApiClient is built in
 * onViewCreated, connected from onStart to onStop, and used by perform to open a hint picker whose
 * chosen account fills email and name. A parent fragment or the host context must implement
 * LoginScreenListener.
 */
package com.nordavan.camera.ui.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.ui.login.LoginScreenListener
import com.nordavan.camera.ui.main.PanelAction
import com.nordavan.camera.ui.view.RumbleInputLayout
import com.nordavan.camera.utils.AnalyticsTracker
import com.nordavan.camera.utils.createSpanWithLink
import javax.inject.Inject
import timber.log.Timber

class RegisterFragment : MvpFragment<RegisterView, RegisterPresenter>(), RegisterView, PanelAction, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Injected in setupViews; createPresenter returns this same instance, so injection must run
     * before createPresenter, or lateinit access throws.
     */
    @Inject
    lateinit var presenter: RegisterPresenter
    @Inject
    lateinit var firstStartStore: FirstStartPreferences

    /**
     * Must be non-null by onViewCreated, which dereferences it with !!.
     */
    @JvmField
    var registerBtn: Button? = null
    @JvmField
    var termsView: TextView? = null

    /**
     * Resolved in onAttach; a parent fragment takes precedence over the host context.
     */
    private var loginListener: LoginScreenListener? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Set after any hint picker result, OK or not, so perform opens the picker at most once per
     * fragment instance.
     */
    private var hintShown: Boolean = false

    override fun getLayoutId() = R.layout.register_fragment

    override fun setupViews() {
        (activity!!.application as RumbleApp).appComponent.inject(this)
    }

    override fun createPresenter(): RegisterPresenter {
        return presenter
    }

    /**
     * Loading and content are swapped rather than overlaid; hideLoading does the exact reverse.
     */
    override fun showLoading() {
        val loadingView = view!!.findViewById<LottieAnimationView>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE

        val contentView = view!!.findViewById<NestedScrollView>(R.id.content_view)
        contentView.visibility = View.GONE
    }

    override fun hideLoading() {
        val loadingView = view!!.findViewById<LottieAnimationView>(R.id.loading_view)
        loadingView.visibility = View.GONE

        val contentView = view!!.findViewById<NestedScrollView>(R.id.content_view)
        contentView.visibility = View.VISIBLE
    }

    /**
     * A null message falls back to the generic username-not-available string.
     */
    override fun showUsernameError(msg: String?) {
        view!!.findViewById<RumbleInputLayout>(R.id.tilUsername).error = msg ?: getString(R.string.err_username_not_available)
    }

    override fun clearUsernameError() {
        view!!.findViewById<RumbleInputLayout>(R.id.tilUsername).error = null
    }

    override fun showEmailError(msg: String?) {
        view!!.findViewById<RumbleInputLayout>(R.id.tilEmail).error = msg ?: getString(R.string.err_email_not_available)
    }

    override fun clearEmailError() {
        view!!.findViewById<RumbleInputLayout>(R.id.tilEmail).error = null
    }

    /**
     * Order matters: the flags and the analytics event come before the listener, because the
     * listener may finish the host activity, as RegisterActivity does.
     */
    override fun onRegistered() {
        firstStartStore.isVideoUploadFinished = false
        firstStartStore.isCameraTooltipsPresented = false
        firstStartStore.isVideoTooltipsPresented = false
        firstStartStore.isVideoUploadPresented = false

        AnalyticsTracker.trackEvent(activity, AnalyticsTracker.getRegistrationEvent())
        loginListener?.onSignUpSucceeded()
    }

    override fun showError(error: Throwable) {
        Snackbar.make(
                view!!.findViewById<NestedScrollView>(R.id.content_view),
                error.message ?: getString(R.string.err_something_went_wrong),
                Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * The fragment cannot work without a listener, so attaching fails fast with
     * IllegalStateException when neither the parent fragment nor the context implements it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parent != null && parent is LoginScreenListener) {
            loginListener = parent
        } else if (context is LoginScreenListener) {
            loginListener = context
        } else {
            throw IllegalStateException(
                    "$parent or $context must implement LoginScreenListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without LinkMovementMethod the link span built below would display but ignore taps.
        termsView!!.movementMethod = LinkMovementMethod.getInstance()
        termsView!!.text = context!!.createSpanWithLink(R.string.check_here_if_you_agree_to_our_terms_of_service,
                R.string.txt_terms, "https://videoapp.example/s/terms.html?noheader")

        // The field texts are read when the button is clicked, not when the handler is built, so
        // the current input is what gets sent.
        val submitClickHandler: (View) -> Unit = { _ ->
            presenter.register(
                    view.findViewById<RumbleInputLayout>(R.id.tilName).textAsString,
                    view.findViewById<RumbleInputLayout>(R.id.tilUsername).textAsString,
                    view.findViewById<RumbleInputLayout>(R.id.tilEmail).textAsString,
                    view.findViewById<RumbleInputLayout>(R.id.tilPassword).textAsString,
                    view.findViewById<RumbleInputLayout>(R.id.tilRePassword).textAsString,
                    view.findViewById<RumbleInputLayout>(R.id.tilReferrer).textAsString
            )
        }
        val facebookRegisterClickHandler: (View) -> Unit = { _ ->
            arguments?.let {
                presenter.registerWithFacebook(
                        username = view.findViewById<RumbleInputLayout>(R.id.tilUsername).textAsString,
                        email = view.findViewById<RumbleInputLayout>(R.id.tilEmail).textAsString,
                        userId = it.getLong(ARG_FACEBOOK_ID, 0),
                        token = it.getString(ARG_FACEBOOK_TOKEN, "").toString(),
                        fbAppId = getString(R.string.facebook_app_id)
                )
            }
        }
        // With arguments the account comes from Facebook, so the Facebook registration is used
        registerBtn!!.setOnClickListener(RegisterClickListener(if (arguments == null) submitClickHandler else facebookRegisterClickHandler))

        // The listener fires on both gaining and losing focus, so hasFocus is passed along with
        // the text to let the presenter tell the two apart.
        view.findViewById<RumbleInputLayout>(R.id.tilUsername).editText.setOnFocusChangeListener { callbackView, hasFocus ->
            presenter.checkUsername(hasFocus, (callbackView as EditText).text.toString())
        }
        view.findViewById<RumbleInputLayout>(R.id.tilEmail).editText.setOnFocusChangeListener { callbackView, hasFocus ->
            presenter.checkEmail(hasFocus, (callbackView as EditText).text.toString())
        }

        // Fragment.view is already set inside onViewCreated, so the view!! calls in
        // prefillFromArguments hold here.
        if (arguments != null) {
            prefillFromArguments(arguments!!)
        }

        // The client is only built here. Connecting waits for onStart, which runs after
        // onViewCreated, so the !! in onStart and onStop finds it set.
        googleApiClient = GoogleApiClient.Builder(activity!!)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build()
    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onStart() {
        super.onStart()
        googleApiClient!!.connect()
    }

    override fun onStop() {
        // Disconnecting before super.onStop mirrors onStart, where connect runs after
        // super.onStart.
        googleApiClient!!.disconnect()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the hint picker's request code is handled; any other code goes only to super.
        when (requestCode) {
            REQUEST_CODE_PICK -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The !! relies on RESULT_OK always carrying data; the credential inside may
                    // still be null and is then skipped.
                    val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                    // credential is a nullable object
                    Timber.d("onActivityResult(): %s", credential)
                    credential?.let {
                        fillFromCredential(credential)
                    }
                } else {
                    Timber.e("onActivityResult(): Hint Read: Not OK")
                }
                // This is set after the OK check, so cancelling the picker also stops it from
                // being offered again.
                hintShown = true
            }
        }
    }

    /**
     * Invoked through PanelAction. The request enables a cancel button and email identifiers and
     * restricts the picker to the given account type.
     */
    override fun perform() {
        // The hint picker is offered only once
        if (hintShown) {
            return
        }
        val hintRequest = HintRequest.Builder()
                .setHintPickerConfig(CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes("https://www.facebook.com")
                .build()

        // The client stays null until onViewCreated has run, so an earlier call returns without
        // starting the picker.
        googleApiClient ?: return
        val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient!!, hintRequest)
        try {
            // The result comes back to onActivityResult under REQUEST_CODE_PICK.
            startIntentSenderForResult(intent.intentSender, REQUEST_CODE_PICK, null, 0, 0, 0, null)
        } catch (e: IntentSender.SendIntentException) {
            Timber.e(e, "Could not start hint picker Intent")
        }
    }

    // Prefills name and email and hides the name and password fields
    private fun prefillFromArguments(args: Bundle) {
        view!!.findViewById<RumbleInputLayout>(R.id.tilName).editText.setText(args.getString(ARG_FACEBOOK_NAME))
        view!!.findViewById<RumbleInputLayout>(R.id.tilEmail).editText.setText(args.getString(ARG_FACEBOOK_EMAIL))

        // These fields are hidden because registerWithFacebook reads only username and email from
        // the form.
        view!!.findViewById<RumbleInputLayout>(R.id.tilName).visibility = View.GONE
        view!!.findViewById<RumbleInputLayout>(R.id.tilPassword).visibility = View.GONE
        view!!.findViewById<RumbleInputLayout>(R.id.tilRePassword).visibility = View.GONE
    }

    private fun fillFromCredential(credential: Credential) {
        // With email identifiers enabled in the hint request, the credential id is the picked
        // email address; each of id and name is applied only when non-null.
        credential.id?.let { view!!.findViewById<RumbleInputLayout>(R.id.tilEmail).setText(it) }
        credential.name?.let { view!!.findViewById<RumbleInputLayout>(R.id.tilName).setText(it) }
    }

    companion object {
        /**
         * Must match the case in onActivityResult and differ from any other request code this
         * fragment uses.
         */
        private const val REQUEST_CODE_PICK = 6

        /**
         * These keys are shared with RegisterActivity, which copies the same values from its
         * Intent extras into these arguments.
         */
        internal const val ARG_FACEBOOK_NAME = "arg_name"
        internal const val ARG_FACEBOOK_EMAIL = "arg_email"
        internal const val ARG_FACEBOOK_TOKEN = "arg_token"
        internal const val ARG_FACEBOOK_ID = "arg_id"

        /**
         * Any fragment built here has arguments and therefore always takes the reduced path in
         * onViewCreated; a fragment built without arguments shows the full form.
         */
        fun newInstance(id: Long, name: String, email: String, token: String): RegisterFragment {
            val fragment = RegisterFragment()
            val arguments = Bundle()
            arguments.putLong(ARG_FACEBOOK_ID, id)
            arguments.putString(ARG_FACEBOOK_NAME, name)
            arguments.putString(ARG_FACEBOOK_EMAIL, email)
            arguments.putString(ARG_FACEBOOK_TOKEN, token)
            fragment.arguments = arguments
            return fragment
        }
    }

}
