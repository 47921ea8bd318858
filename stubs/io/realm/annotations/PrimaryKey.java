// Stands in for Realm Java's io.realm.annotations.PrimaryKey. Realm cannot run here (no JVM native
// library, needs its build transformer). Unlike Realm's, it is kept at run time, because the
// stand-in finds the key field by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
