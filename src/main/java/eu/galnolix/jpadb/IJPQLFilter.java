package eu.galnolix.jpadb;

import java.io.Serializable;
import java.util.List;

/**
 * Condition of a JPQL query over one entity. Built by TJPQLFilterFactory.
 */
public interface IJPQLFilter extends Serializable {

    /** Operators; toString gives the SQL/JPQL spelling. */
    enum TJPQLFilterOperator {
        EQUAL("="),
        NOT_EQUAL("<>"),
        GREATER(">"),
        GREATER_OR_EQUAL(">="),
        LESS("<"),
        LESS_OR_EQUAL("<="),
        LIKE("LIKE"),
        IN("IN"),
        NOT_IN("NOT IN"),
        IS_NULL("IS NULL"),
        IS_NOT_NULL("IS NOT NULL"),
        IS_EMPTY("= ''"),
        IS_NOT_EMPTY("<> ''");

        private final String text;

        private TJPQLFilterOperator(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * JPQL condition for the entity named by alias. Values are added to params and referred to
     * as ?n (n = position in params, from 1).
     */
    String getJpql(String alias, List<Object> params);
}
