-- Zbiorcze zestawienie sprzedazy PCM7 (SQL Server): sprzedaz (TypPoz 0) i zwroty (TypPoz 1) magazynu wg kasjerow (UzId) z dokumentow wybranych typow.
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 MagId, 4 warunek na towar t, 5 praca z partiami (1/0), 6 lista typow dokumentow.
-- Wartosc sprzedazy w cenie po rabacie, zakupu w cenach partii (przy pracy z partiami) albo w cenie magazynowej.
SELECT p.MagId, p.UzId, p.TypPoz, SUM(p.Ilosc) AS Ilosc,
    SUM(CASE WHEN p.CenySpBrutto <> 0 THEN p.Wart ELSE p.Wart + ROUND(p.Wart * p.Stawka / 10000, 2) END) AS WartSpBrutto,
    SUM(CASE WHEN p.CenySpBrutto <> 0 THEN ROUND(p.Wart * p.Stawka / (10000 + p.Stawka), 2) ELSE ROUND(p.Wart * p.Stawka / 10000, 2) END) AS WartSpVat,
    SUM(p.ZakNetto) AS WartZakNetto,
    SUM(ROUND(p.ZakNetto * p.Stawka / 10000, 2)) AS WartZakVat
FROM (
    SELECT d.MagId, d.UzId, d.CenySpBrutto, CASE WHEN pd.TypPoz = 1 THEN 1 ELSE 0 END AS TypPoz, pd.Stawka,
        pd.IloscPlus - pd.IloscMinus AS Ilosc,
        ROUND((pd.IloscPlus - pd.IloscMinus) * pd.CenaPoRab, 2) AS Wart,
        ROUND(COALESCE(CASE WHEN ?5 = 1 THEN
            (SELECT SUM(r.IloscPrt * pm.CenaZak) FROM RozPrtMag r JOIN PrtMag pm ON pm.PMId = r.PMId
              WHERE r.DokId = pd.DokId AND r.Kolejnosc = pd.Kolejnosc) END,
            (pd.IloscPlus - pd.IloscMinus) * pd.CenaMag), 2) AS ZakNetto
    FROM Dok d
    JOIN PozDok pd ON pd.DokId = d.DokId
    JOIN Towar t ON t.TowId = pd.TowId
    WHERE d.MagId = ?3 AND d.Aktywny <> 0 AND d.TypDok IN (?6) AND pd.TypPoz IN (1, 2)
      AND d.Data >= CONVERT(datetime, '?1', 103) AND d.Data < DATEADD(day, 1, CONVERT(datetime, '?2', 103)) ?4
) p
GROUP BY p.MagId, p.UzId, p.TypPoz
