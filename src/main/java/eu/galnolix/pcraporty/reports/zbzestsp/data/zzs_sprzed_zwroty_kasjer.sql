-- Zbiorcze zestawienie sprzedazy (SQL Server): sprzedaz (TypPoz 0) i zwroty (TypPoz 1) sklepu wg kasjerow (SklepUzId) z dokumentow wybranych typow.
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 SklepId, 4 warunek na towar t, 5 praca z partiami (1/0), 6 lista typow dokumentow.
-- Wartosc sprzedazy w cenie po rabacie, zakupu w cenach partii (przy pracy z partiami) albo w cenie magazynowej.
SELECT p.SklepId, p.SklepUzId, p.TypPoz, SUM(p.Ilosc) AS Ilosc,
    SUM(CASE WHEN p.CenySpBrutto <> 0 THEN p.Wart ELSE p.Wart + ROUND(p.Wart * p.Stawka / 10000, 2) END) AS WartSpBrutto,
    SUM(CASE WHEN p.CenySpBrutto <> 0 THEN ROUND(p.Wart * p.Stawka / (10000 + p.Stawka), 2) ELSE ROUND(p.Wart * p.Stawka / 10000, 2) END) AS WartSpVat,
    SUM(p.ZakNetto) AS WartZakNetto,
    SUM(ROUND(p.ZakNetto * p.Stawka / 10000, 2)) AS WartZakVat
FROM (
    SELECT sd.SklepId, sd.SklepUzId, sd.CenySpBrutto, CASE WHEN pd.TypPoz = 1 THEN 1 ELSE 0 END AS TypPoz, pd.Stawka,
        pd.IloscPlus - pd.IloscMinus AS Ilosc,
        ROUND((pd.IloscPlus - pd.IloscMinus) * pd.CenaPoRab, 2) AS Wart,
        ROUND(COALESCE(CASE WHEN ?5 = 1 THEN
            (SELECT SUM(r.IloscPrt * pm.CenaZak) FROM SklepRozPrtMag r
               JOIN SklepPrtMag pm ON pm.SklepId = r.SklepId AND pm.PMId = r.PMId
              WHERE r.SklepId = pd.SklepId AND r.SklepDokId = pd.SklepDokId AND r.Kolejnosc = pd.Kolejnosc) END,
            (pd.IloscPlus - pd.IloscMinus) * pd.CenaMag), 2) AS ZakNetto
    FROM SklepDok sd
    JOIN SklepPozDok pd ON pd.SklepId = sd.SklepId AND pd.SklepDokId = sd.SklepDokId
    JOIN SklepTowar st ON st.SklepId = pd.SklepId AND st.SklepTowId = pd.SklepTowId
    JOIN Towar t ON t.TowId = st.TowId
    WHERE sd.SklepId = ?3 AND sd.Aktywny <> 0 AND sd.TypDok IN (?6) AND pd.TypPoz IN (1, 2)
      AND sd.Data >= CONVERT(datetime, '?1', 103) AND sd.Data < DATEADD(day, 1, CONVERT(datetime, '?2', 103)) ?4
) p
GROUP BY p.SklepId, p.SklepUzId, p.TypPoz
