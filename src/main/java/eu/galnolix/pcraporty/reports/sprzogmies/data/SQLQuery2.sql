-- Sprzedaz ogolna w miesiacu: sprzedaz brutto uslug (Towar.TypTowaru 2) i towarow kazdego sklepu w poprzednim miesiacu, z hurtowni.
-- Parametry (tekst): 1 rok, 2 miesiac raportu (dla stycznia program daje rok poprzedni i 13), 3 typy dokumentow sprzedazy,
-- 4 lista SklepId. Wiersze wg sklepu.
SELECT sp.SklepId AS Sklep, k.Nazwa,
    SUM(CASE WHEN t.TypTowaru = 2 THEN sp.SprzedBrutto ELSE 0 END) AS Uslugi,
    SUM(CASE WHEN t.TypTowaru = 2 THEN 0 ELSE sp.SprzedBrutto END) AS Towary
FROM DWSprzedazZakupView sp
JOIN Towar t ON t.TowId = sp.TowId
JOIN Kontrahent k ON k.KontrId = sp.SklepId
WHERE sp.DataId BETWEEN ?1 * 10000 + (?2 - 1) * 100 + 1 AND ?1 * 10000 + (?2 - 1) * 100 + 31
  AND sp.TypDokId IN (?3) AND sp.SklepId IN (?4)
GROUP BY sp.SklepId, k.Nazwa
ORDER BY sp.SklepId
