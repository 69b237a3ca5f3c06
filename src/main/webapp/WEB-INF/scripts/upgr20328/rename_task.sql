-- Current names of the application's tasks (Task.Typ = TPCRaportyTask value); runs on every database type.
UPDATE Task SET Nazwa = 'Aktualizacja danych o dostawach i rozchodzie' WHERE Typ = 10
GO
UPDATE Task SET Nazwa = 'Aktualizacja struktury bazy danych' WHERE Typ = 12
GO
UPDATE Task SET Nazwa = 'Czyszczenie tabel raportowych' WHERE Typ = 13
GO
UPDATE Task SET Nazwa = 'Ładowanie danych o sprzedaży i zakupach do hurtowni' WHERE Typ = 14
GO
UPDATE Task SET Nazwa = 'Aktualizacja raportu o realizacji marży i obrotu' WHERE Typ = 15
GO
UPDATE Task SET Nazwa = 'Ładowanie danych o stanach magazynowych do hurtowni' WHERE Typ = 22
GO
UPDATE Task SET Nazwa = 'Aktualizacja danych o cenach i stanach' WHERE Typ = 24
