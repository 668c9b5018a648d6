/*
 * Singleton that signs the user in with Google through Credential Manager and reports each outcome
 * to a callback as an int code plus a message. init must run first: it needs the current activity,
 * creates the credential manager and reads whether integrity tokens are used. showLogin resets the
 * per-login state, then either starts the credential request at once or first prepares a Play
 * Integrity token provider and parks the request in tokenReadyCallback until the provider arrives.
 * handleSignIn turns a Google ID token into a JSON identity, optionally with an integrity token
 * bound to a hash of the request. The result is stored for getIdentity, and logout clears it.
 */
package com.obrelin.model.google

import android.app.Activity
import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.stringToLong
import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

class DSGoogleLoginManager : DSGoogleLoginCallBack, CoroutineScope {

    /**
     * Assigned only by init; before that, any access throws, which executeGoogleLogin reports as
     * 1014 and logout only prints.
     */
    private lateinit var credentialManager: CredentialManager
    /**
     * JSON identity from the last successful sign-in; logout sets it to null, which getIdentity
     * returns as an empty string.
     */
    private var storedIdentity: String? = null
    private var integrityTokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null
    /**
     * Becomes true once an error has been reported for the current showLogin call, so later errors
     * for that call are dropped; showLogin resets it.
     */
    private var isCallBack = false
    /**
     * Flips after every no-credential error, so the next attempt alternates between
     * authorized-only accounts and all accounts.
     */
    private var isFilterByAuthorizedAccounts = false
    private var isInit = false
    private var isPreparingToken = false
    private var tokenPreparationFailed = false
    /**
     * Holds at most one pending login launch; the provider success listener runs it once and
     * clears it, and a preparation failure clears it without running it.
     */
    private var tokenReadyCallback: (() -> Unit)? = null
    private var loginCallBack: ((Int, String?) -> Unit)? = null
    private var useIntegrityToken = false
    private val scope = BaseCoroutineScope()

    companion object {
        // The default lazy delegate is synchronized, so every caller shares one manager and its
        // flags.
        val instance: DSGoogleLoginManager by lazy { DSGoogleLoginManager() }
    }

    override fun getIdentity(): String {
        return storedIdentity ?: ""
    }

    private fun prepareIntegrityTokenProvider(context: Context, onFailure: ((String) -> Unit)? = null) {
        // Only one preparation runs at a time; a second call while one is in flight returns here,
        // and its onFailure is never registered.
        if (integrityTokenProvider != null || isPreparingToken) {
            return
        }

        isPreparingToken = true
        tokenPreparationFailed = false

        try {
            val integrityManager = IntegrityManagerFactory.createStandard(context.applicationContext)
            val projectNumberString = context.getString(R.string.google_cloud_project_number)
            val projectNumber = stringToLong(projectNumberString)

            // 项目编号无法解析时传入 null 请求
            val prepareRequest = projectNumber?.let {
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                    .setCloudProjectNumber(it)
                    .build()
            }

            // Preparation finishes asynchronously, and only one of the two listeners fires, each
            // clearing isPreparingToken.
            integrityManager.prepareIntegrityToken(prepareRequest)
                .addOnSuccessListener { provider ->
                    integrityTokenProvider = provider
                    isPreparingToken = false
                    // Invoke and then clear, so a queued login runs exactly once per successful
                    // preparation.
                    tokenReadyCallback?.invoke()
                    tokenReadyCallback = null
                }
                .addOnFailureListener { e ->
                    isPreparingToken = false
                    tokenPreparationFailed = true
                    onFailure?.invoke(e.message ?: "Integrity token preparation failed")
                    tokenReadyCallback = null
                }
        } catch (e: Exception) {
            isPreparingToken = false
            tokenPreparationFailed = true
            onFailure?.invoke(e.message ?: "Integrity token preparation exception")
            tokenReadyCallback = null
        }
    }

    /**
     * Results arrive on the executor thread, not the activity's main thread.
     */
    private fun executeGoogleLogin(activity: Activity, callBack: (Int, String?) -> Unit) {
        runCatching {
            val webClientId = activity.getString(R.string.google_client_id)
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(isFilterByAuthorizedAccounts)
                .setServerClientId(webClientId)
                .setAutoSelectEnabled(true)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // 使用单线程 executor
            val executor = Executors.newSingleThreadExecutor()

            credentialManager.getCredentialAsync(
                activity,
                request,
                null,
                executor,
                object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                    override fun onResult(result: GetCredentialResponse) {
                        executor.shutdown()
                        handleSignIn(result, callBack)
                    }

                    override fun onError(e: GetCredentialException) {
                        executor.shutdown()
                        // Example: a first attempt with the filter off that finds no credential
                        // turns the filter on for the next attempt, and vice versa.
                        if (e.type == "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL") {
                            isFilterByAuthorizedAccounts = !isFilterByAuthorizedAccounts
                        }

                        if (isCallBack) return

                        // Errors are reported at most once per showLogin call, guarded by
                        // isCallBack.
                        callBack.invoke(1014, e.message.toString())
                        isCallBack = true
                    }
                }
            )
        }.onFailure { e ->
            if (!isCallBack) {
                callBack.invoke(1014, e.message.toString())
                isCallBack = true
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun init() {
        // When no activity is available, init returns before setting isInit, so a later call can
        // retry.
        if (isInit) return
        val activity = BaseConstance.activity ?: return
        credentialManager = CredentialManager.create(activity)
        // Only the exact value 1 turns integrity tokens on; a missing config or any other value
        // leaves them off.
        val useIntegrity = BaseConstance.respModel?.common_config?.enable_google_integrity_api == 1
        isUseIntegrityToken(useIntegrity)
        isInit = true
    }

    fun isUseIntegrityToken(use: Boolean) {
        useIntegrityToken = use
    }

    /**
     * Only a Google ID token inside a CustomCredential produces a callback; every other credential
     * type finishes without invoking callBack.
     */
    fun handleSignIn(
        result: GetCredentialResponse, callBack: (result: Int, msg: String) -> Unit
    ) {
        val credential = result.credential

        when (credential) {
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson
            }

            is PasswordCredential -> {
                val username = credential.id
                val password = credential.password
            }

            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val credentials = GoogleIdTokenCredential.createFrom(credential.data)
                        var jsonString: String? = null
                        // Without integrity tokens the identity is just {"token": idToken}, stored
                        // and reported with 1306.
                        if (!useIntegrityToken) {
                            jsonString = JSONObject().apply {
                                put("token", credentials.idToken)
                            }.toString()
                            storedIdentity = jsonString
                            callBack.invoke(1306, jsonString)
                            return@handleSignIn
                        }

                        val requestMap = hashMapOf(
                            "clientId" to BaseConstance.getAppId().toString(),
                            "type" to "google",
                            "identity" to credentials.idToken
                        )
                        // The request hash is the SHA-256 hex of the map entries joined as
                        // "key=value, key=value, …" in the HashMap's iteration order.
                        val nonceStr = stringToSha256(requestMap.entries.joinToString())
                        val task = integrityTokenProvider?.request(
                            StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                                .setRequestHash(nonceStr).build()
                        )
                        // The task is null when no provider has been prepared yet, so the login
                        // fails with 1014 instead of waiting.
                        if (task == null) {
                            callBack.invoke(1014, "Integrity token provider not ready")
                            return@handleSignIn
                        }
                        // On success the identity carries both the ID token and the integrity
                        // token; these results bypass the isCallBack guard.
                        task.addOnSuccessListener {
                            val identityJson = JSONObject().apply {
                                put("token", credentials.idToken)
                                put("integrityToken", it.token())
                            }.toString()
                            storedIdentity = identityJson
                            callBack.invoke(1306, identityJson)
                        }.addOnFailureListener {
                            callBack.invoke(1014, it.message.toString())
                        }
                    } catch (e: GoogleIdTokenParsingException) {
                        callBack.invoke(1014, e.message.toString())
                    }
                }
            }

            else -> {

            }
        }
    }

    override fun logout() {
        // The local identity is cleared first, so getIdentity returns an empty string even if
        // clearing the credential state fails.
        storedIdentity = null
        try {
            val executor = Executors.newSingleThreadExecutor()

            credentialManager.clearCredentialStateAsync(
                ClearCredentialStateRequest(),
                null, executor,
                object : CredentialManagerCallback<Void?, ClearCredentialException> {
                    // Success and error are treated alike: both only release the executor.
                    override fun onResult(result: Void?) {
                        executor.shutdown()
                    }

                    override fun onError(e: ClearCredentialException) {
                        executor.shutdown()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showGoogleLogin(): Boolean {
        // Returns false when the response model, its common config or the channel list is missing.
        return BaseConstance.respModel?.common_config?.channel_login_config?.contains("google") == true
    }

    override fun showLogin(callBack: (Int, String?) -> Unit) {
        // Without an activity the call returns silently and the callback is never invoked.
        val activity = BaseConstance.activity ?: return

        UiUtils.dialog.show()
        isCallBack = false
        loginCallBack = callBack
        if (!useIntegrityToken) {
            executeGoogleLogin(activity, callBack)
            return
        }

        // Three cases: the provider is ready, so log in now; preparation is in flight, so queue;
        // or no provider yet, so start preparation and queue.
        if (integrityTokenProvider != null) {
            executeGoogleLogin(activity, callBack)
        } else if (isPreparingToken){
            // Only the latest request waits; an earlier pending login is replaced, and a failed
            // preparation is reported to the latest caller.
            tokenReadyCallback = {
                executeGoogleLogin(activity, callBack)
            }
        } else {
            // Preparation errors go to loginCallBack, the callback of the most recent showLogin
            // call, not necessarily this one.
            prepareIntegrityTokenProvider(activity) { error ->
                if (!isCallBack) {
                    loginCallBack?.invoke(1014, error)
                    isCallBack = true
                }
            }

            // The success listener runs whatever tokenReadyCallback holds when it fires, so
            // setting it right after starting preparation queues this login.
            tokenReadyCallback = {
                executeGoogleLogin(activity, callBack)
            }
        }
    }
}
