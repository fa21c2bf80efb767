/*
 * Stand-in for the icepick library (not served by any registry here): only what the app uses.
 * A custom way to put a value in a Bundle; the app's injectors only declare an empty map of them.
 */
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
