package com.pelvotix.eddmapspro.base;

import android.view.View;

import butterknife.Unbinder;

/**
 * Base of the screens' view bindings. BaseActivity binds no views of its own, so there is nothing
 * to release here; the subclasses release theirs and call super.unbind().
 */
public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
    }
}
