-- Raport marzy i obrotu (ROM): ilosc sprzedana w grupie sklepow (do udzialu ilosciowego grup towarow), z hurtowni.
-- Parametry: 1/2 DataId od/do (yyyymmdd), 3 "1" = ilosc w calosci 0 liczona jako 1, 4 typy dokumentow sprzedazy, 5 KthParId klasyfikacji sklepow, 6 grupa (KPWId).
SELECT SUM(sp.SprzedIlosc * CASE WHEN t.IleWCalosci = 0 AND 1 = ?3 THEN 1 ELSE t.IleWCalosci END) AS Ilosc
FROM DWSprzedazZakupView sp
JOIN Towar t ON t.TowId = sp.TowId
WHERE sp.DataId BETWEEN ?1 AND ?2 AND sp.TypDokId IN (?4)
  AND sp.SklepId IN (SELECT kw.KontrId FROM KthWartosc kw JOIN KthParWartosc g ON g.KPWId = kw.KPWId
                     WHERE g.KthParId = ?5 AND kw.KPWId = ?6)
