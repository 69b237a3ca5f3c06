-- Raport marzy i obrotu (ROM): ilosc sprzedana w sklepie (do udzialu ilosciowego grup towarow), z hurtowni.
-- Parametry: 1/2 DataId od/do (yyyymmdd), 3 "1" = ilosc w calosci 0 liczona jako 1, 4 typy dokumentow sprzedazy, 5 SklepId.
SELECT SUM(sp.SprzedIlosc * CASE WHEN t.IleWCalosci = 0 AND 1 = ?3 THEN 1 ELSE t.IleWCalosci END) AS Ilosc
FROM DWSprzedazZakupView sp
JOIN Towar t ON t.TowId = sp.TowId
WHERE sp.DataId BETWEEN ?1 AND ?2 AND sp.TypDokId IN (?4) AND sp.SklepId = ?5
