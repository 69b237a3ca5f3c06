-- Parameters of the data warehouse loaders added in this version.
INSERT INTO RapParam (Grupa, Nazwa, Opis, Wartosc) SELECT * FROM (VALUES
('_HD', 'hdWatki', 'Liczba wątków ładowania', '2'),
('_HDSprzedZak', 'hdSprzedZakDataOdciecia', 'Data odcięcia danych', ''),
('_HDSprzedZak', 'hdSprzedZakUsunStarszaDane', 'Usuwanie danych starszych niż data odcięcia', '0'),
('_HDStan', 'hdStanyTrybLadowaniaDanych', 'Tryb ładowania danych', '0'),
('_HDStan', 'hdStanyWiekDanych', 'Wiek danych (miesiące)', '3'),
('_HDStan', 'hdStanyStanPoczatkowy', 'Stan początkowy (0 - ostatni BO, 1 - stan aktualny)', '0'),
('_HDStan', 'hdStanyPominSklepy', 'Pomijane sklepy', NULL),
('_HDStan', 'hdStanyRotacjaOkres', 'Okres rotacji (dni)', '30'),
('_HDStan', 'hdStanyTypDokSprzedaz', 'Typy dokumentów sprzedaży', NULL),
('_HDStan', 'hdStanyTypDokZakupy', 'Typy dokumentów zakupu', NULL),
('_HDStan', 'hdStanyDataOdciecia', 'Data odcięcia danych', ''),
('_HDStan', 'hdStanyUsunStarszaDane', 'Usuwanie danych starszych niż data odcięcia', '0')
) v (Grupa, Nazwa, Opis, Wartosc)
 WHERE NOT EXISTS (SELECT 1 FROM RapParam p WHERE p.Grupa = v.Grupa AND p.Nazwa = v.Nazwa)
