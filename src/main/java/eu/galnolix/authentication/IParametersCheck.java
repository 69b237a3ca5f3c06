package eu.galnolix.authentication;

import eu.galnolix.jpadb.TJPADatabase;

import java.sql.Connection;

/**
 * Sprawdzenie, czy baza danych pozwala na uzycie aplikacji (wpis licencyjny w tabeli Konfig).
 * Wywolywane przy logowaniu oraz przy dodawaniu polaczenia z baza danych.
 */
public interface IParametersCheck {

    /**
     * Zwraca wersje aplikacji dla bazy; wyjatek, gdy aplikacja nie moze byc uzyta z ta baza.
     */
    TAppVersionEnum checkParameters(TJPADatabase db) throws Exception;

    /**
     * To samo dla polaczenia JDBC z baza o podanej nazwie (np. nowe polaczenie, przed zapisem).
     */
    TAppVersionEnum checkParameters(Connection jdbcConnection, String dbName) throws Exception;
}
