package eu.galnolix.jpadb.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Captions of an entity property (on its getter); propId names a sub-property of a lookup. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ALabel {
    String propId() default "";
    String formFieldLabel() default "";
    String viewColumnLabel() default "";
    String viewColumnTooltip() default "";
    String filterLabel() default "";
    String dbColumnName() default "";
}
