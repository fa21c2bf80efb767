/*
 * Binds the registration form: five EditText inputs, the form and status containers, and the
 * status message TextView. A click handler on the register button calls the activity's
 * onRegisterClicked. Unbind clears every field that was set, detaches the button listener and then
 * releases the parent binding.
 */
package com.pelvotix.eddmapspro.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class RegisterActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RegisterActivity target;

  /**
   * The button is kept only so unbind can remove its click listener, since the activity itself
   * holds no field for it.
   */
  private View registerButton;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Delegates to the two-argument constructor with the window's decor view as the search root,
    // so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mFirstnameView = Utils.findRequiredViewAsType(source, R.id.firstname, "field 'mFirstnameView'", EditText.class);
    target.mLastnameView = Utils.findRequiredViewAsType(source, R.id.lastname, "field 'mLastnameView'", EditText.class);
    target.mOrganizationView = Utils.findRequiredViewAsType(source, R.id.organization, "field 'mOrganizationView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mRegisterFormView = Utils.findRequiredView(source, R.id.register_form, "field 'mRegisterFormView'");
    target.mRegisterStatusView = Utils.findRequiredView(source, R.id.register_status, "field 'mRegisterStatusView'");
    target.mRegisterStatusMessageView = Utils.findRequiredViewAsType(source, R.id.register_status_message, "field 'mRegisterStatusMessageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClicked'");
    registerButton = view;
    // The debouncing listener ignores a repeat click that arrives before the main thread runs its
    // re-enable step, so a quick double tap starts registration once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRegisterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Calling unbind a second time throws here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstnameView = null;
    target.mLastnameView = null;
    target.mOrganizationView = null;
    target.mEmailView = null;
    target.mPasswordView = null;
    target.mRegisterFormView = null;
    target.mRegisterStatusView = null;
    target.mRegisterStatusMessageView = null;

    registerButton.setOnClickListener(null);
    registerButton = null;

    super.unbind();
  }
}
