/*
 * Stand-in for the icepick library (not served by any registry here): only what the app uses.
 * Marks a field whose value is saved with the instance state; the app's checked-in $$Icepick
 * classes do the saving.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
