// Stands in for Realm Java's io.realm.RealmConfiguration. Realm cannot run here (no JVM native
// library, needs its build transformer). Only the schema is configurable.
package io.realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    /**
     * Empty means every RealmObject class, as with Realm's default module.
     */
    private final Set<Class<?>> schema;

    private RealmConfiguration(Set<Class<?>> schema) {
        this.schema = schema;
    }

    boolean hasClass(Class<?> clazz) {
        return schema.isEmpty() || schema.contains(clazz);
    }

    public static class Builder {

        private final Set<Class<?>> schema = new HashSet<>();

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        /**
         * Limits the Realm to these classes. Package-private in Realm, where the generated module
         * lists the classes; public here because the stand-in has no generated module.
         */
        @SafeVarargs
        public final Builder schema(Class<? extends RealmObject> firstClass,
                Class<? extends RealmObject>... additionalClasses) {
            schema.add(firstClass);
            schema.addAll(Arrays.asList(additionalClasses));
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new HashSet<>(schema));
        }
    }
}
