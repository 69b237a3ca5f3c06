package eu.galnolix.authentication;

/**
 * Wersja aplikacji wynikajaca z wpisu licencyjnego w bazie danych.
 */
public enum TAppVersionEnum {
    /** Pelna wersja (wpis aplikacji wazny bezterminowo) */
    FULL_VERSION,
    /** Wersja demo (wazna do daty z wpisu daty demo) */
    DEMO_VERSION
}
