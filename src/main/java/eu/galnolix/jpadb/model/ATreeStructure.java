package eu.galnolix.jpadb.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Tree shape of an entity for hierarchical containers: named queries of root and child ids. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ATreeStructure {
    String parentIdProperty();
    String rootIdsFilterClause() default "";
    String joinPropertyId() default "";
    String rootIdsQueryName() default "";
    String childrenIdsQueryName() default "";
}
