/*
 * Wires the login screen. It fills the activity's username, password, progress, form and url
 * fields from the layout, sends the password field's editor action to the activity's
 * onEditorAction, and sends clicks on the sign-in and register buttons to the activity's click
 * methods. The views that carry listeners are also kept in private fields, so unbind can detach
 * those listeners after clearing the activity's fields.
 */
package com.pelvotix.eddmapspro.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View passwordField;

  private View signInButton;

  private View registerButton;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", EditText.class);
    // The password view is looked up once as a plain View and then cast, because the same view is
    // both a bound field and the target of the editor-action listener.
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordView' and method 'onEditorAction'");
    target.passwordView = Utils.castView(view, R.id.password, "field 'passwordView'", EditText.class);
    passwordField = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the action id is passed on, and the activity's return value decides whether the
        // editor action counts as handled.
        return target.onEditorAction(actionId);
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.login_progress, "field 'progressView'");
    target.loginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'loginFormView'");
    target.url = Utils.findRequiredViewAsType(source, R.id.txtUrl, "field 'url'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sign_in_button, "method 'onSignInClicked'");
    signInButton = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread runs its posted
    // re-enable step, so a quick double tap calls onSignInClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignInClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClicked'");
    registerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRegisterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameView = null;
    target.passwordView = null;
    target.progressView = null;
    target.loginFormView = null;
    target.url = null;

    ((TextView) passwordField).setOnEditorActionListener(null);
    passwordField = null;
    signInButton.setOnClickListener(null);
    signInButton = null;
    registerButton.setOnClickListener(null);
    registerButton = null;

    super.unbind();
  }
}
