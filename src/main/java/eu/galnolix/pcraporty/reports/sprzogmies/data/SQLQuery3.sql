-- Sprzedaz ogolna w miesiacu: ostatni dzien miesiaca ze sprzedaza (DataID yyyymmdd, 0 gdy brak), z hurtowni.
-- Parametry (tekst): 1 rok, 2 miesiac, 3 typy dokumentow sprzedazy, 4 lista SklepId.
SELECT COALESCE(MAX(sp.DataId), 0) AS DataID
FROM DWSprzedazZakupView sp
WHERE sp.DataId BETWEEN ?1 * 10000 + ?2 * 100 + 1 AND ?1 * 10000 + ?2 * 100 + 31
  AND sp.TypDokId IN (?3) AND sp.SklepId IN (?4)
