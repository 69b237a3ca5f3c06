-- Raport marzy i obrotu (ROM): wiersz kazdego sklepu. Wartosci z hurtowni (DWSprzedazZakupView), liczba klientow z DWIloscParag,
-- srednie na koszyk liczy potem rom_sr_marza_na_koszyk.sql.
-- Parametry: 1 RapMarObrNaglowekId, 2 sposob liczenia marzy (0/1 brutto od/w stu, 2/3 netto od/w stu),
-- 3/4 DataId od/do (yyyymmdd), 5 typy dokumentow sprzedazy.
INSERT INTO RapMarObr (RapMarObrNaglowekId, SklepId, GrupaSklepowId, Opis, Marza, MarzaProc, Obrot, ObrotNetto,
    SrWartMarWKosz, SrWartSprzWKosz, SrWartMarProcWKosz, SprzedNettoNaKosz, IloscKlientow)
SELECT ?1, s.SklepId, NULL, k.Nazwa, COALESCE(m.Marza, 0), COALESCE(ROUND(CASE WHEN ?2 = 0 THEN m.Marza / NULLIF(m.ZakBrutto, 0) WHEN ?2 = 1 THEN m.Marza / NULLIF(m.Obrot, 0)
        WHEN ?2 = 2 THEN m.Marza / NULLIF(m.ZakNetto, 0) ELSE m.Marza / NULLIF(m.ObrotNetto, 0) END, 4) * 100, 0),
    COALESCE(m.Obrot, 0), COALESCE(m.ObrotNetto, 0), 0, 0, 0, 0,
    (SELECT COALESCE(SUM(ip.Ilosc), 0) FROM DWIloscParag ip WHERE ip.SklepId = s.SklepId AND ip.DataId BETWEEN ?3 AND ?4)
FROM Sklep s
JOIN Kontrahent k ON k.KontrId = s.SklepId
LEFT JOIN (SELECT sp.SklepId, SUM(CASE WHEN ?2 > 1 THEN sp.SprzedNetto - sp.SprzedWCenZakNetto ELSE sp.SprzedBrutto - sp.SprzedWCenZakBrutto END) AS Marza,
        SUM(sp.SprzedBrutto) AS Obrot, SUM(sp.SprzedNetto) AS ObrotNetto,
        SUM(sp.SprzedWCenZakBrutto) AS ZakBrutto, SUM(sp.SprzedWCenZakNetto) AS ZakNetto
      FROM DWSprzedazZakupView sp
      WHERE sp.DataId BETWEEN ?3 AND ?4 AND sp.TypDokId IN (?5)
      GROUP BY sp.SklepId) m ON m.SklepId = s.SklepId
