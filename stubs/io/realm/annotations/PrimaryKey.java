/*
 * Stand-in for Realm's annotation (the Realm library runs only on Android's native code): marks
 * the field that identifies a stored object. The in-memory store in io.realm refuses a second
 * object of the same class with the same value.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
