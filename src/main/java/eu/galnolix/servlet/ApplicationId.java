package eu.galnolix.servlet;

/**
 * Identyfikatory aplikacji. Wartosc jest typem obiektu (TTask.typObiektu) zadan aplikacji
 * (PCRaporty = TTask.TTypObiektu.RAPORT).
 */
public enum ApplicationId {
    PCRaporty((short) 1);

    private final Short value;

    private ApplicationId(short value) {
        this.value = Short.valueOf(value);
    }

    public Short getValue() {
        return value;
    }
}
