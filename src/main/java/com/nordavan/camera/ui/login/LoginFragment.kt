/*
 * Hosts the login page: username and password login through the presenter, Facebook login, a
 * stored-credential lookup and credential saving through the Google credentials API. The Facebook
 * flow starts in a click handler and returns through onActivityResult into the callback manager.
 * It then fetches the Graph profile and ends in presenter.completeSocialLogin. The Google client
 * is built in onViewCreated, connected in onStart, disconnected in onStop and dropped in
 * onDestroyView. perform() reads a stored credential into the fields, and showLoginSuccess saves
 * the typed one back.
 */
package com.nordavan.camera.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.ui.main.PanelAction
import com.nordavan.camera.ui.register.RegisterActivity
import com.nordavan.camera.ui.webview.WebViewActivity
import com.nordavan.camera.utils.AnalyticsTracker
import com.nordavan.camera.utils.closeKeyboard
import javax.inject.Inject
import kotlinx.android.synthetic.main.login_fragment.*
import org.json.JSONObject
import timber.log.Timber

class LoginFragment : MvpFragment<LoginView, LoginPresenter>(),
        LoginView, PanelAction, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @Inject
    lateinit var presenter: LoginPresenter

    /**
     * Created once on first use and shared by the Facebook callback registered in the click
     * handler and the forwarding in onActivityResult, so results reach the same callback.
     */
    private val callbackManager by lazy(LazyThreadSafetyMode.NONE) {
        CallbackManager.Factory.create()
    }
    private var listener: LoginScreenListener? = null

    /**
     * Set once a credential request result arrives, whether it succeeded or not. perform() then
     * returns at once, so the lookup is not repeated for this fragment instance.
     */
    private var credentialsReceived = false

    override fun getLayoutId() = R.layout.login_fragment

    /**
     * These views are dereferenced with !! in showProgress, hideProgress, showError and
     * onViewCreated, so they must be set before any of those run.
     */
    @JvmField
    var contentView: View? = null
    @JvmField
    var loadingView: View? = null
    @JvmField
    var loginFb: Button? = null
    @JvmField
    var loginBtn: Button? = null
    @JvmField
    var forgotPassBtn: TextView? = null
    @JvmField
    var privacyPolicyBtn: TextView? = null

    private var googleApiClient: GoogleApiClient? = null

    private fun saveCredential() {
        val password = tilPassword.textAsString
        // googleApiClient is null before onViewCreated and after onDestroyView, and never connects
        // without Play services, so a login that finishes then saves nothing.
        if (googleApiClient?.isConnected == true && tilUsername.textAsString.contains('@')) {
            val builder = Credential.Builder(tilUsername.textAsString)
            builder.setPassword(password)

            val credential = builder.build()
            Auth.CredentialsApi.save(googleApiClient!!, credential).setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {
                    // A resolution started this way returns to the activity under
                    // CREDENTIAL_SAVE_REQUEST_CODE, and this fragment's onActivityResult has no
                    // branch for that code.
                    if (status.isSuccess) {
                        Toast.makeText(activity, "Saved!", Toast.LENGTH_LONG).show()
                    } else if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(activity!!, CREDENTIAL_SAVE_REQUEST_CODE)
                        } catch (e: IntentSender.SendIntentException) {
                            Timber.e(e, "save failed")
                        }
                    } else {
                        Timber.d("save failed")
                    }
                }
            })
        }
    }

    /**
     * Asks for a stored password credential or a Facebook account. The request is built first, but
     * nothing is sent while the client is null, for example before onViewCreated.
     */
    override fun perform() {
        if (credentialsReceived) {
            return
        }

        val builder = CredentialRequest.Builder()
        builder.setPasswordLoginSupported(true)
        builder.setAccountTypes("https://www.facebook.com")

        val request = builder.build()
        if (googleApiClient == null) return
        Auth.CredentialsApi.request(googleApiClient!!, request).setResultCallback(object : ResultCallback<CredentialRequestResult> {
            override fun onResult(credentialRequestResult: CredentialRequestResult) {
                val status = credentialRequestResult.getStatus()
                if (status.isSuccess) {
                    Timber.d("credentialsReceived: onSuccess")
                    val credential = credentialRequestResult.credential
                    fillCredentials(credential)
                } else {
                    // Only RESOLUTION_REQUIRED leads to the resolution flow. Its result comes back in
                    // onActivityResult under CREDENTIAL_REQUEST_CODE. Any other failure is only
                    // logged.
                    if (credentialRequestResult.getStatus().statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            if (status.hasResolution()) {
                                val intent = status.resolution
                                // Started from the fragment, so the picker's result comes back to
                                // this fragment's onActivityResult.
                                startIntentSenderForResult(intent!!.intentSender, CREDENTIAL_REQUEST_CODE, null, 0, 0, 0, null)
                            }
                        } catch (e: IntentSender.SendIntentException) {
                            Timber.e(e, "STATUS: Failed to send resolution.")
                        }

                    } else {
                        Timber.e("STATUS: Unsuccessful credential request.")
                    }
                    Timber.d("credentialsReceived: failed")
                }
                // Reached on failure too, so a failed or dismissed lookup is not retried by a
                // later perform().
                credentialsReceived = true
            }
        })
    }

    /**
     * Injection must happen here, because createPresenter returns the lateinit presenter and
     * reading it uninjected throws.
     */
    override fun setupViews() {
        (activity!!.application as RumbleApp).appComponent.inject(this)
    }

    override fun createPresenter(): LoginPresenter {
        return presenter
    }


    override fun hideProgress() {
        contentView!!.visibility = View.VISIBLE
        loadingView!!.visibility = View.GONE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded first, so the Facebook login started in the click handler can
        // finish through its registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        // Code 2 is the RegisterActivity started by showRegistration. Only RESULT_OK counts as a
        // completed sign-up.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            AnalyticsTracker.trackEvent(activity, AnalyticsTracker.getRegistrationEvent())
            listener?.onSignUpSucceeded()
        }
        if (requestCode == CREDENTIAL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Reached only with RESULT_OK. The picked credential fills the fields only when it is
            // present.
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            if (credential != null) {
                fillCredentials(credential)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be the parent fragment. When the fragment is attached straight to an
        // activity, parentFragment is null and the message reads "null must implement".
        if (parentFragment !is LoginScreenListener) {
            throw IllegalStateException("$parentFragment must implement LoginScreenListener")
        }
        listener = parentFragment as LoginScreenListener
    }


    override fun onConnected(bundle: Bundle?) {
        Timber.d("onConnected(): ")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Timber.d("onConnectionFailed(): ")
    }

    override fun onConnectionSuspended(cause: Int) {
        Timber.d("onConnectionSuspended(): ")
    }

    override fun onDestroyView() {
        // Cleared before super, so saveCredential and perform see null after the view is gone.
        // onStop always precedes this in the lifecycle, so onStop's !! still finds the client.
        googleApiClient = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // onViewCreated runs before onStart, so the client exists here.
        googleApiClient!!.connect()
    }

    override fun onStop() {
        googleApiClient!!.disconnect()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginFb!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // A new callback is registered on the shared LoginManager at every click, before
                // the login is started.
                LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onError(ex: FacebookException) {
                        if (ex is com.facebook.FacebookAuthorizationException) {
                            // Drop the current Facebook session after this kind of error
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut()
                            }
                        } else {
                            showError(ex)
                        }
                    }

                    override fun onSuccess(result: LoginResult) {
                        fetchFacebookProfile(result)
                    }

                    override fun onCancel() {
                    }

                })
                // Asks only for the email permission. Passing this fragment routes the result to
                // its onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this@LoginFragment, EMAIL_SCOPES)
            }
        })
        loginBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.login(tilUsername.textAsString, tilPassword.textAsString)
            }
        })
        forgotPassBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse("https://app.example/account")
                // Starts the browser only when some activity can handle the intent; otherwise the
                // tap does nothing.
                if (intent.resolveActivity(context!!.packageManager) != null) {
                    startActivity(intent)
                }
            }
        })
        privacyPolicyBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(WebViewActivity.createIntent(context!!, "https://app.example/s/privacy.html?noheader"))
            }
        })

        // Only connection callbacks are registered, with the credentials API; connecting waits
        // until onStart.
        googleApiClient = GoogleApiClient.Builder(activity!!)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build()
    }

    /**
     * The credential is saved before the listener is told, while the username and password fields
     * still hold the typed values.
     */
    override fun showLoginSuccess() {
        AnalyticsTracker.trackEvent(activity, AnalyticsTracker.getLoginEvent())
        saveCredential()
        listener?.onLoginSucceeded()
    }

    /**
     * Requests id, name, email and link for the logged-in user. The id is read with getLong, which
     * also accepts a numeric string: "id":"1234" becomes 1234L. A missing name or email is passed
     * as "".
     */
    private fun fetchFacebookProfile(result: LoginResult) {
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,link")
        val graphRequest = GraphRequest.newMeRequest(result.accessToken, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse) {
                if (response.error == null) {
                    Timber.d("fbAuthSuccess(): %s", jsonObject)
                    presenter.completeSocialLogin(result.accessToken.token, jsonObject!!.getLong("id"), jsonObject.optString("name", ""), jsonObject.optString("email", ""))
                } else {
                    // Graph errors are shown as a snackbar, and completeSocialLogin is not called.
                    showError(response.error.exception)
                }
            }
        })

        graphRequest.parameters = parameters
        graphRequest.executeAsync()
    }

    override fun showProgress() {
        // The keyboard is closed first so it does not stay over the loading view.
        closeKeyboard()
        contentView!!.visibility = View.GONE
        loadingView!!.visibility = View.VISIBLE
    }

    override fun showError(t: Throwable) {
        // A throwable without a message falls back to the generic error string.
        Snackbar.make(contentView!!, t.message
                ?: getString(R.string.err_something_went_wrong), Snackbar.LENGTH_LONG).show()
    }

    override fun showRegistration(facebookId: Long, name: String, email: String, facebookToken: String) {
        // Code 2 marks this request; onActivityResult treats an OK result for it as a finished
        // sign-up.
        startActivityForResult(RegisterActivity.createIntent(context!!, facebookId, name, email, facebookToken), 2)
    }

    private fun fillCredentials(credential: Credential) {
        Timber.d("onCredentialsReceived(): %s", credential)
        // only credentials without an account type carry a username and password
        if (credential.accountType == null) {
            tilUsername.setText(credential.id)
            // A credential without a password clears the password field to "".
            tilPassword.setText(credential.password ?: "")
        }
    }

    companion object {

        /**
         * Matched in onActivityResult against the credential picker's result.
         */
        private val CREDENTIAL_REQUEST_CODE = 5

        // Not 2: the host MainActivity takes code 2 for its camera permission result.
        private val CREDENTIAL_SAVE_REQUEST_CODE = 7

        private val EMAIL_SCOPES = listOf("email")
    }
}
