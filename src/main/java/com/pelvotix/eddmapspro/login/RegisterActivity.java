/*
 * Collects a first name, last name, optional organization, e-mail and password, checks the
 * required fields, and posts them on an IO thread. register answers an empty string on success or
 * the reason the service turned the account down, and it throws for a 5xx answer or a network
 * failure. onRegisterClicked turns these outcomes into finishing with the e-mail, an error on the
 * e-mail field, or a toast.
 */
package com.pelvotix.eddmapspro.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.BuildConfig;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.http.HttpInterceptor;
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
 * Registration form, started by LoginActivity. A new account returns RESULT_OK with its e-mail in
 * EXTRA_EMAIL so the sign-in form can be filled in.
 */
public class RegisterActivity extends BaseActivity {
    /**
     * LoginActivity reads this key in onActivityResult to fill its user name field.
     */
    public static final String EXTRA_EMAIL = "email";
    public static final String REGISTER_URL = BuildConfig.API_URL + "/v2/register";

    EditText mFirstnameView;
    EditText mLastnameView;
    EditText mOrganizationView;
    EditText mEmailView;
    EditText mPasswordView;
    View mRegisterFormView;
    View mRegisterStatusView;
    TextView mRegisterStatusMessageView;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        unbinder = ButterKnife.bind(this);
        // The activity opens showing the form, with the status view hidden.
        showProgress(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }

    void onRegisterClicked() {
        final String firstname = mFirstnameView.getText().toString().trim();
        final String lastname = mLastnameView.getText().toString().trim();
        final String organization = mOrganizationView.getText().toString().trim();
        final String email = mEmailView.getText().toString().trim();
        final String password = mPasswordView.getText().toString();

        // The organization is optional; the first empty required field is reported.
        EditText missing = null;
        // Every field's old error is cleared, and a later empty field overwrites missing, so the
        // first name, checked last, wins. For example, with the first name and e-mail both empty,
        // only the first name is flagged.
        for (EditText field : new EditText[]{mPasswordView, mEmailView, mLastnameView, mFirstnameView}) {
            field.setError(null);
            if (TextUtils.isEmpty(field.getText().toString().trim())) missing = field;
        }
        if (missing != null) {
            missing.setError(getString(R.string.login_error_required));
            missing.requestFocus();
            return;
        }
        // The status message is set before the status view is shown.
        mRegisterStatusMessageView.setText(R.string.register_progress);
        showProgress(true);
        Observable.fromCallable(() -> register(firstname, lastname, organization, email, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(error -> {
                    // An empty reason means success. For example, a 200 answer gives "", then the
                    // toast, the result carrying the trimmed e-mail, and finish.
                    if (error.isEmpty()) {
                        Toast.makeText(this, R.string.register_done, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email));
                        finish();
                        return;
                    }
                    showProgress(false);
                    // The service's reason is shown on the e-mail field, whatever field it
                    // concerns.
                    mEmailView.setError(error);
                    mEmailView.requestFocus();
                }, throwable -> {
                    // This branch gets the exception for a 5xx answer or an IOException from the
                    // call.
                    showProgress(false);
                    Toast.makeText(this, R.string.server_unavailable, Toast.LENGTH_LONG).show();
                });
    }

    /** Posts the new account; answers "" when it was made, else the service's reason. */
    private String register(String firstname, String lastname, String organization, String email,
                            String password) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("firstname", firstname);
        payload.addProperty("lastname", lastname);
        // The organization is always sent, as an empty string when it was left blank.
        payload.addProperty("organization", organization);
        payload.addProperty("email", email);
        payload.addProperty("password", password);
        Request request = new Request.Builder()
                .url(REGISTER_URL)
                .addHeader("User-Agent", AppUtils.userAgent(this))
                .post(RequestBody.create(HttpInterceptor.JSON, payload.toString()))
                .build();
        try (Response response = App.appComponent(this).httpClient().newCall(request).execute()) {
            // Any 2xx answer counts as created, and its body is not read.
            if (response.isSuccessful()) return "";
            // A 5xx answer throws and ends in a toast, while a 4xx answer goes on to find a
            // reason. For example, an answer of {"error":"..."} yields that text.
            if (response.code() >= 500) throw new Exception("register answered " + response.code());
            String reason = getString(R.string.register_refused);
            // Gson's parse errors are RuntimeExceptions, so a reply that is not JSON is caught
            // here.
            try {
                JsonObject json = JsonUtil.fromJson(response.body().string(), JsonObject.class);
                if (json != null && json.has("error")) reason = json.get("error").getAsString();
            } catch (RuntimeException ignored) {
                // a reply that is not JSON keeps the plain reason
            }
            // This is register_refused unless the reply carried an error field.
            return reason;
        }
    }

    private void showProgress(boolean show) {
        mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
