package eu.galnolix.jpadb.model;

/** Function of the summary row of a column (TSQLContainer). */
public enum SummaryFunction {
    SUM
}
