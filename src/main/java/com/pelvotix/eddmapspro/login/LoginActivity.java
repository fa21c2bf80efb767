/*
 * Collects a user name and password, signs in on an IO thread and handles the answer on the main
 * thread. attemptLogin drives the flow: it validates both fields, shows the progress view and runs
 * signIn. On success it stores the returned Account and finishes with RESULT_OK. Otherwise it
 * restores the form and reports a refusal on the password field, or any other failure as a toast.
 * onRegisterClicked opens RegisterActivity, and its result fills in the user name.
 */
package com.pelvotix.eddmapspro.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.BuildConfig;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.http.HttpInterceptor;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.trello.rxlifecycle.ActivityEvent;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sign-in form. MainActivity starts it for a result: RESULT_OK once the account the sign-in
 * service answers is stored; Back leaves the result unset, which closes the app.
 */
public class LoginActivity extends BaseActivity {
    /**
     * The same API_URL base is shown in the url label in onCreate.
     */
    public static final String LOGIN_URL = BuildConfig.API_URL + "/v2/login";

    /**
     * Lets onActivityResult tell RegisterActivity's answer apart from other results.
     */
    private static final int REQUEST_REGISTER = 1;

    EditText usernameView;
    EditText passwordView;
    View progressView;
    View loginFormView;
    TextView url;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);
        url.setText(BuildConfig.API_URL);
        // The form starts visible and the progress view hidden.
        showProgress(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbinder stays null if onCreate never reached the bind call.
        if (unbinder != null) unbinder.unbind();
    }

    boolean onEditorAction(int actionId) {
        // IME_NULL is the action id when Enter is pressed, so Enter submits like Done. Returning
        // false leaves other actions to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            attemptLogin();
            return true;
        }
        return false;
    }

    void onSignInClicked() {
        attemptLogin();
    }

    void onRegisterClicked() {
        startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new account comes back with its e-mail, ready to sign in with its password.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            usernameView.setText(data.getStringExtra(RegisterActivity.EXTRA_EMAIL));
            // The old password is cleared so that the new account's password is typed in.
            passwordView.setText(null);
            passwordView.requestFocus();
        }
    }

    private void attemptLogin() {
        usernameView.setError(null);
        passwordView.setError(null);

        // The user name is trimmed but the password is not, so spaces in a password are kept,
        // while a name of only spaces counts as empty.
        final String username = usernameView.getText().toString().trim();
        final String password = passwordView.getText().toString();

        // The fields are checked in order, so only the first empty one gets the error and the
        // focus.
        if (TextUtils.isEmpty(username)) {
            usernameView.setError(getString(R.string.login_error_required));
            usernameView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.login_error_required));
            passwordView.requestFocus();
            return;
        }

        showProgress(true);
        // signIn runs on Schedulers.io, and both handlers run on the main thread.
        // bindUntilEvent(DESTROY) unsubscribes when the activity is destroyed, so a late answer
        // touches no views.
        Observable.fromCallable(() -> signIn(username, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(account -> {
                    // The account is saved before RESULT_OK is set and the activity finishes.
                    AccountUtils.setUser(this, account);
                    setResult(RESULT_OK);
                    finish();
                }, error -> {
                    showProgress(false);
                    // For example, a 401 answer becomes RefusedException and marks the password,
                    // while a 500 answer or a network IOException shows the toast.
                    if (error instanceof RefusedException) {
                        passwordView.setError(getString(R.string.login_error_refused));
                        passwordView.requestFocus();
                    } else {
                        Toast.makeText(this, R.string.server_unavailable, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /** Posts the credentials; the answer's field names differ from Account's, so they are copied. */
    private Account signIn(String username, String password) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("username", username);
        payload.addProperty("password", password);
        Request request = new Request.Builder()
                .url(LOGIN_URL)
                .addHeader("User-Agent", AppUtils.userAgent(this))
                .post(RequestBody.create(HttpInterceptor.JSON, payload.toString()))
                .build();
        try (Response response = App.appComponent(this).httpClient().newCall(request).execute()) {
            int code = response.code();
            // Any of these four codes is treated as wrong credentials, 404 included.
            if (code == 400 || code == 401 || code == 403 || code == 404) throw new RefusedException();
            // isSuccessful covers only 200 to 299, so any other code that is not a refusal becomes
            // a general failure.
            if (!response.isSuccessful()) throw new Exception("sign-in answered " + code);
            // The try-with-resources closes the response once the body has been read into a
            // string.
            JsonObject json = JsonUtil.fromJson(response.body().string(), JsonObject.class);
            Account account = new Account();
            // id and token are required. If either is absent, json.get returns null and the getter
            // throws, which ends in the server-unavailable toast.
            account.id = json.get("id").getAsInt();
            account.name = json.has("name") ? json.get("name").getAsString() : null;
            // When the answer has no e-mail, the typed user name is used instead.
            account.email = json.has("email") ? json.get("email").getAsString() : username;
            account.token = json.get("token").getAsString();
            // refreshToken and expiryDate stay null when the answer lacks them.
            if (json.has("refreshtoken")) account.refreshToken = json.get("refreshtoken").getAsString();
            if (json.has("expires")) account.expiryDate = json.get("expires").getAsString();
            return account;
        }
    }

    private void showProgress(boolean show) {
        // The two views are always toggled together, so exactly one of them is visible.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** The service refused the user name or password. */
    static class RefusedException extends Exception {
    }
}
