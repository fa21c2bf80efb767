/*
 * Binds PrivacyPolicyActivity's webView field to the R.id.web_view view and clears it on unbind.
 * It builds on the base activity binding, which handles whatever that superclass binds.
 */
package com.pelvotix.eddmapspro.settings;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class PrivacyPolicyActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PrivacyPolicyActivity target;

  public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target, View source) {
    super(target, source);

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyPolicyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
