-- Raport koszykowy (SQL Server): paragony (TypDok 21) sklepow wg dni i godzin, potem sumy dnia (Godzina -1).
-- Parametry: 1 RaportId, 2 lista SklepId, 3/4 data od/do (yyyymmdd), 5/6 godzina od/do.
INSERT INTO RapKoszPoz (RaportId, SklepId, Data, Godzina, GodzinaTekst, IloscPar, IloscPoz, SprzedazBrutto, SprzedazNetto, SprzedazKosz, SprzedazKoszNetto, LiczbaTowKosz)
SELECT ?1, p.SklepId, p.Dzien, p.Godzina, RIGHT('0' + CAST(p.Godzina AS varchar(2)), 2) + ':00 - ' + RIGHT('0' + CAST(p.Godzina + 1 AS varchar(2)), 2) + ':00',
    COUNT(*), SUM(p.IloscPoz), SUM(p.Brutto), SUM(p.Netto),
    ROUND(SUM(p.Brutto) / COUNT(*), 2), ROUND(SUM(p.Netto) / COUNT(*), 2), ROUND(1.0 * SUM(p.IloscPoz) / COUNT(*), 2)
FROM (
    SELECT sd.SklepId, CONVERT(datetime, CONVERT(date, sd.Data)) AS Dzien, DATEPART(hour, sd.Data) AS Godzina, sd.Netto, sd.Netto + sd.Podatek AS Brutto,
        (SELECT COUNT(*) FROM SklepPozDok pd WHERE pd.SklepId = sd.SklepId AND pd.SklepDokId = sd.SklepDokId) AS IloscPoz
    FROM SklepDok sd
    WHERE sd.TypDok = 21 AND sd.Aktywny <> 0 AND sd.SklepId IN (?2)
      AND sd.Data >= CONVERT(datetime, '?3', 112) AND sd.Data < DATEADD(day, 1, CONVERT(datetime, '?4', 112))
      AND DATEPART(hour, sd.Data) BETWEEN ?5 AND ?6
) p
GROUP BY p.SklepId, p.Dzien, p.Godzina;
INSERT INTO RapKoszPoz (RaportId, SklepId, Data, Godzina, GodzinaTekst, IloscPar, IloscPoz, SprzedazBrutto, SprzedazNetto, SprzedazKosz, SprzedazKoszNetto, LiczbaTowKosz)
SELECT RaportId, SklepId, Data, -1, NULL, SUM(IloscPar), SUM(IloscPoz), SUM(SprzedazBrutto), SUM(SprzedazNetto),
    ROUND(SUM(SprzedazBrutto) / SUM(IloscPar), 2), ROUND(SUM(SprzedazNetto) / SUM(IloscPar), 2), ROUND(SUM(IloscPoz) / SUM(IloscPar), 2)
FROM RapKoszPoz
WHERE RaportId = ?1 AND Godzina >= 0
GROUP BY RaportId, SklepId, Data
