package com.pelvotix.eddmapspro.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.di.DaggerActivityComponent;
import com.trello.rxlifecycle.components.support.RxFragment;

import icepick.Icepick;

/**
 * Base of the app's fragments: injects the fragment before its views are made and keeps its
 * @State fields across recreation.
 */
public class BaseFragment extends RxFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        inject(DaggerActivityComponent.builder()
                .appComponent(App.appComponent(requireContext()))
                .build());
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /** Fragments with injected fields override this with component.inject(this). */
    protected void inject(ActivityComponent component) {
    }
}
