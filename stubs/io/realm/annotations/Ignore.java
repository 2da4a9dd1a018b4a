/*
 * Stand-in for Realm's annotation (the Realm library runs only on Android's native code): a field
 * that is not stored. The in-memory store in io.realm skips it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
