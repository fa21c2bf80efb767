package com.pelvotix.eddmapspro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Singleton Class used to access the default {@link android.content.SharedPreferences} object in
 * an asynchronous way. This class provides the same way to access the preferences from within the
 * context of the class, on a background thread.
 * <p/>
 * This is done using the {@link rx.Observable} class and {@link rx.schedulers.Schedulers#io()}
 * for the observable scheduler. This way the main UI thread is never blocked when accessing shared
 * preferences from within the application.
 */
public enum SharedPrefs {
    /**
     * The single enum constant gives one shared instance. Its prefs field is filled lazily by
     * getInstance.
     */
    INSTANCE;

    // Constants used for the different enumerated values
    public static final String AUTO_FOLLOW = "auto_follow";
    /**
     * These strings are the stored keys. Renaming one leaves values already saved under the old
     * name unreachable.
     */
    public static final String AUTO_BEARING = "auto_bearing";
    public static final String CAMERA_SAVE = "camera_save";

    // Preference Values
    public static final String PREF_MAP_TILES = "map_tiles";
    public static final String PREF_MAP_PACKAGE = "map_package";
    public static final String PREF_WALK_INTERVAL = "walk_polygon_interval";
    public static final String PREF_AUTO_UPLOAD = "auto_upload";
    public static final String PREF_WELCOME_HINT_SHOWN = "welcome_hint_shown";
    public static final String PREF_REVISIT_HINT_SHOWN = "revisit_hint_shown";
    public static final String PREF_LAST_KNOWN_LOCATION = "last_known_location";
    public static final String PREF_UPLOAD_NOTICE_SHOW = "upload_notice_show";
    public static final String PREF_SUBJECTS_TIMESTAMP = "subjects_timestamp";
    public static final String PREF_MAP_TYPE = "map_type";
    public static final int DEFAULT_MAP_TYPE = 1;
    public static final String PREF_METRIC_UNIT = "metric_unit";

    // Visibility Settings
    public static final String PREF_PROJECTS = "projects_visible";
    public static final String KEY_NOTIFICATION = "notification";

    /**
     * Null until getInstance runs. Every other method dereferences it, so calling INSTANCE
     * directly before getInstance throws NullPointerException.
     */
    private SharedPreferences prefs;

    /**
     * Grabs the instance of this class. This method is used statically in the code to execute the
     * wrapper for the default {@link android.content.SharedPreferences}.
     * <p/>
     * This method also sets up the preferences object if it has not been initialized. This
     * ensures that the class can be accessed from any context.
     *
     * @param context context used for the shared preferences initialization
     *
     * @return instance of the {@link SharedPrefs}
     */
    public static SharedPrefs getInstance(Context context) {
        // If prefs are null use the context to ensure its setup
        if (INSTANCE.prefs == null) {
            // Only the first context passed in is used. Later calls ignore their context.
            INSTANCE.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return INSTANCE;
    }

    /**
     * Returns an instance of the {@link android.content.SharedPreferences.Editor} object to be
     * used for the specific {@link android.content.SharedPreferences} used in the app.
     *
     * @return instance of the editor
     */
    private SharedPreferences.Editor getEditor() {
        // Each call creates a new editor, so every put commits its single key on its own.
        return prefs.edit();
    }

    // Custom Setter Methods
    // All remove and set methods happen synchronously instead of asynchronously.

    /**
     * Adds a string value to the shared preferences with the specified key.
     */
    public boolean put(final String key, final String value) {
        // commit writes synchronously and returns whether the write succeeded, so calling this on
        // the main thread blocks it. A bare null value is ambiguous between the overloads and
        // needs a cast.
        return getEditor().putString(key, value).commit();
    }

    /**
     * Adds an integer value to the shared prefrerences with the specified key.
     */
    public boolean put(final String key, final Integer value) {
        // A null value throws NullPointerException when it is unboxed. The same holds for the
        // Boolean, Float and Long overloads.
        return getEditor().putInt(key, value).commit();
    }

    /**
     * Adds a boolean value to the shared preferences with the specified key.
     */
    public boolean put(final String key, final Boolean value) {
        return getEditor().putBoolean(key, value).commit();
    }

    /**
     * Adds a Float value to the shared preferences with the specified key.
     */
    public boolean put(final String key, final Float value) {
        return getEditor().putFloat(key, value).commit();
    }

    public boolean put(final String key, final Set<String> value) {
        return getEditor().putStringSet(key, value).commit();
    }

    /**
     * Add a long value to the shared preferences with the specified key.
     */
    public boolean put(final String key, final Long value) {
        return getEditor().putLong(key, value).commit();
    }

    /**
     * Asynchronously stores a value given the specific key. This is done by wrapping a normal
     * {@link #put(String, String)} call into an observable and scheduling the call on a io
     * specific thread.
     * <p/>
     * To handle the results of this call, subscribe to the return observable. There is an option
     * for an {@link rx.Observer} to handle errors that might occur during the saving of the preference
     * or when executing on the io thread.
     *
     * @param key   key to use for the shared preferences
     * @param value value to be stored when retreiving
     *
     * @return {@link rx.Observable} with the boolean result of saving the preferences
     *
     * @see #put(String, String)
     */
    public Observable<Boolean> putAsync(final String key, final String value) {
        // fromCallable defers the write until subscription, so nothing is stored unless the result
        // is subscribed to. The commit then runs on an io thread, and results arrive on that
        // thread unless observeOn is used.
        return Observable
                .fromCallable(() -> put(key, value))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asynchronously stores a value given the specific key. This is done by wrapping a normal
     * {@link #put(String, Integer)} call into an observable and scheduling the call on a io
     * specific thread.
     * <p/>
     * To handle the results of this call, subscribe to the return observable. There is an option
     * for an {@link rx.Observer} to handle errors that might occur during the saving of the preference
     * or when executing on the io thread.
     *
     * @param key   key to use for the shared preferences
     * @param value value to be stored when retreiving
     *
     * @return {@link rx.Observable} with the boolean result of saving the preferences
     *
     * @see #put(String, Integer)
     */
    public Observable<Boolean> putAsync(final String key, final Integer value) {
        // Same deferred pattern. Here a null value fails inside the callable, so it reaches the
        // subscriber through onError rather than throwing at the call site.
        return Observable
                .fromCallable(() -> put(key, value))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asynchronously stores a value given the specific key. This is done by wrapping a normal
     * {@link #put(String, Boolean)} call into an observable and scheduling the call on a io
     * specific thread.
     * <p/>
     * To handle the results of this call, subscribe to the return observable. There is an option
     * for an {@link rx.Observer} to handle errors that might occur during the saving of the preference
     * or when executing on the io thread.
     *
     * @param key   key to use for the shared preferences
     * @param value value to be stored when retreiving
     *
     * @return {@link rx.Observable} with the boolean result of saving the preferences
     *
     * @see #put(String, Boolean)
     */
    public Observable<Boolean> putAsync(final String key, final Boolean value) {
        return Observable
                .fromCallable(() -> put(key, value))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asynchronously stores a value given the specific key. This is done by wrapping a normal
     * {@link #put(String, Float)} call into an observable and scheduling the call on a io
     * specific thread.
     * <p/>
     * To handle the results of this call, subscribe to the return observable. There is an option
     * for an {@link rx.Observer} to handle errors that might occur during the saving of the preference
     * or when executing on the io thread.
     *
     * @param key   key to use for the shared preferences
     * @param value value to be stored when retreiving
     *
     * @return {@link rx.Observable} with the boolean result of saving the preferences
     *
     * @see #put(String, Float)
     */
    public Observable<Boolean> putAsync(final String key, final Float value) {
        return Observable
                .fromCallable(() -> put(key, value))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asynchronously stores a value given the specific key. This is done by wrapping a normal
     * {@link #put(String, Long)} call into an observable and scheduling the call on a io
     * specific thread.
     * <p/>
     * To handle the results of this call, subscribe to the return observable. There is an option
     * for an {@link rx.Observer} to handle errors that might occur during the saving of the preference
     * or when executing on the io thread.
     *
     * @param key   key to use for the shared preferences
     * @param value value to be stored when retreiving
     *
     * @return {@link rx.Observable} with the boolean result of saving the preferences
     *
     * @see #put(String, Long)
     */
    public Observable<Boolean> putAsync(final String key, final Long value) {
        return Observable
                .fromCallable(() -> put(key, value))
                .subscribeOn(Schedulers.io());
    }

    // Custom Getter Methods
    // These return the actual value that is stored in the shared prefs, if no value is
    // found, the defaultValue is returned.

    /**
     * Returns an string value that is stored given the key.
     *
     * @param key          key used to search for the preference
     * @param defaultValue value to be returned if the key is not valid
     *
     * @return the string value, can be an empty string
     */
    public String get(final String key, final String defaultValue) {
        // If the key was stored with a different type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return prefs.getString(key, defaultValue);
    }

    /**
     * Return integer value that is stored given the key.
     *
     * @param key          key to search preferences for
     * @param defaultValue value to be returned if the key is not valid
     *
     * @return the integer value
     */
    public Integer get(final String key, final Integer defaultValue) {
        // A null default throws NullPointerException when unboxed, even if the key exists. The
        // same holds for the Boolean, Float and Long getters.
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Returns a boolean value from the preferences used in the app. If the key is not present then
     * the default value is returned.
     *
     * @param key          key to search for when asking for preference
     * @param defaultValue value to return if the key is not found
     *
     * @return the boolean value from the preferences
     */
    public Boolean get(final String key, final Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public Set<String> get(final String key, final Set<String> defaultValue) {
        // The returned set must not be modified. Copy it before changing it and pass the copy to
        // put.
        return prefs.getStringSet(key, defaultValue);
    }

    /**
     * Returns a float value from the shared preferences given a key. If the preference is not found
     * then the default value is returned.
     *
     * @param key          key to search for
     * @param defaultValue default value for the preference to return if none is found
     *
     * @return the float value from the preferences
     */
    public Float get(final String key, final Float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * Returns a long value from the shared preferences given a key. If the preference is not found
     * then the default value is returned.
     *
     * @param key          key to search for
     * @param defaultValue default value for the preference to return if none is found
     *
     * @return the long value from the preferences
     */
    public Long get(final String key, final Long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    // Asynchronous Getter Methods

    /**
     * Returns an string value that is stored given the key.
     *
     * @param key          key used to search for the preference
     * @param defaultValue value to be returned if the key is not valid
     *
     * @return the string value, can be an empty string
     *
     * @see #get(String, String)
     */
    public Observable<String> getAsync(final String key, final String defaultValue) {
        // The read runs on an io thread only when subscribed, so a type mismatch or a null unboxed
        // default arrives through onError.
        return Observable
                .fromCallable(() -> get(key, defaultValue))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Return integer value that is stored given the key.
     *
     * @param key          key to search preferences for
     * @param defaultValue value to be returned if the key is not valid
     *
     * @return the integer value
     *
     * @see #get(String, Integer)
     */
    public Observable<Integer> getAsync(final String key, final Integer defaultValue) {
        return Observable
                .fromCallable(() -> get(key, defaultValue))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns a boolean value from the preferences used in the app. If the key is not present then
     * the default value is returned.
     *
     * @param key          key to search for when asking for preference
     * @param defaultValue value to return if the key is not found
     *
     * @return the boolean value from the preferences
     *
     * @see #get(String, Boolean)
     */
    public Observable<Boolean> getAsync(final String key, final Boolean defaultValue) {
        return Observable
                .fromCallable(() -> get(key, defaultValue))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns a float value from the shared preferences given a key. If the preference is not found
     * then the default value is returned.
     *
     * @param key          key to search for
     * @param defaultValue default value for the preference to return if none is found
     *
     * @return the float value from the preferences
     *
     * @see #get(String, Float)
     */
    public Observable<Float> getAsync(final String key, final Float defaultValue) {
        return Observable
                .fromCallable(() -> get(key, defaultValue))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns a long value from the shared preferences given a key. If the preference is not found
     * then the default value is returned.
     *
     * @param key          key to search for
     * @param defaultValue default value for the preference to return if none is found
     *
     * @return the long value from the preferences
     *
     * @see #get(String, Long)
     */
    public Observable<Long> getAsync(final String key, final Long defaultValue) {
        return Observable
                .fromCallable(() -> get(key, defaultValue))
                .subscribeOn(Schedulers.io());
    }

    // Remove Value

    /**
     * Removes the preference given the key. This is handled with a synchronous call.
     *
     * @param key used to remove the value when accessed
     *
     * @return success of the removal
     *
     * @see android.content.SharedPreferences.Editor#remove(String)
     */
    public boolean remove(String key) {
        // Same effect as getEditor().remove(). The commit is synchronous, so this blocks the
        // calling thread.
        return prefs.edit().remove(key).commit();
    }

    /**
     * Removes a key/value from the Shared preferences. This is handled in an asynchronous way,
     * returning an {@link rx.Observable} that can be subscribed to. This method internally uses the
     * {@link #remove(String)} method and schedules the call on the
     * {@link rx.schedulers.Schedulers#io()} scheduler.
     *
     * @param key used to remove the value when accessed
     *
     * @return The {@link rx.Observable} that can be subscribed to in order to get the success of
     * the setting being removed through a boolean value
     *
     * @see #remove(String)
     */
    public Observable<Boolean> removeAsync(String key) {
        // Deferred like putAsync, so the key is removed only once the result is subscribed to.
        return Observable
                .fromCallable(() -> remove(key))
                .subscribeOn(Schedulers.io());
    }
}
