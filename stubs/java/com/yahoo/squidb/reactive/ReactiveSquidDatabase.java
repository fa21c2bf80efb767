// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.reactive;

import android.content.Context;

import com.yahoo.squidb.data.SquidDatabase;

/** The app uses none of the reactive features, so this is a plain SquidDatabase. */
public abstract class ReactiveSquidDatabase extends SquidDatabase {

    public ReactiveSquidDatabase(Context context) {
        super(context);
    }
}
