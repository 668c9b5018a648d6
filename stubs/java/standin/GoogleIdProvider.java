package standin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * Stand-in for Google's sign-in behind Credential Manager (Google Play services' provider, which
 * this host lacks): a plain credential provider for the one Google account it is given. The
 * credentials library finds it as it finds a provider library, through the manifest's
 * {@link Holder} service and its androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data, once the
 * platform's own "credential" service is off. For a Google ID option it answers a Google ID token
 * credential, the token an unsigned JWT naming the account (sub, email) and the option's server
 * client id (aud), the same at each sign-in; without an account, or when the option asks for
 * accounts already authorized and none is, it answers "no credential". Clearing the credential
 * state forgets the authorization.
 */
public final class GoogleIdProvider implements CredentialProvider {
    /** The device's Google account (an e-mail address), or null; the setting gives the first one. */
    private static volatile String account = System.getProperty("standin.google.account");
    private static volatile boolean authorized;

    /** Holds the provider's name in the manifest, as provider libraries' metadata holders do. */
    public static final class Holder extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public GoogleIdProvider(Context context) {
    }

    /** Puts a Google account on the device (null: none). */
    public static void setAccount(String email) {
        account = email;
        authorized = false;
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String email = account;
        GetGoogleIdOption option = null;
        for (CredentialOption each : request.getCredentialOptions()) {
            if (each instanceof GetGoogleIdOption) option = (GetGoogleIdOption) each;
        }
        if (email == null || option == null || option.getFilterByAuthorizedAccounts() && !authorized) {
            executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
            return;
        }
        authorized = true;
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(email).setIdToken(idToken(email, option.getServerClientId())).build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    private static String idToken(String email, String audience) {
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                    .put("sub", email).put("email", email);
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        authorized = false;
        executor.execute(() -> callback.onResult(null));
    }
}
