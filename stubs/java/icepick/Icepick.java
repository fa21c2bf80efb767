/*
 * Stand-in for the icepick library (not served by any registry here): only what the app uses.
 * Finds the injector generated for a class (named Class$$Icepick, nearest superclass first) and
 * lets it save or restore the object's @State fields.
 */
package icepick;

import android.os.Bundle;

public final class Icepick {
    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        Injector.Object<Object> injector = injectorFor(target.getClass());
        if (injector != null) {
            injector.save(target, state);
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        Injector.Object<Object> injector = injectorFor(target.getClass());
        if (injector != null && state != null) {
            injector.restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static Injector.Object<Object> injectorFor(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return (Injector.Object<Object>) Class.forName(c.getName() + "$$Icepick", true,
                        c.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // No state in this class: try its superclass.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + c.getName() + "$$Icepick", e);
            }
        }
        return null;
    }
}
