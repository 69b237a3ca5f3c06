package eu.galnolix.jpadb.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JPQL expressions standing for a non persistent property in filters and sorters; "???" is
 * replaced by the alias of the entity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface AJpql {
    String propertyFilterExpression() default "";
    String propertySorterExpression() default "";
}
