package com.pelnenix.bearing.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the database a model lives in: the app database, or the database of the open event (the
 * default for a model without this annotation).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBContext {
    /**
     * Read at runtime. There is no default, so an annotated model must name APP or EVENT.
     */
    DBContextType value();

    enum DBContextType {
        APP,
        EVENT
    }
}
