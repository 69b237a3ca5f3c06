-- Raport koszykowy (MariaDB): paragony (TypDok 21) sklepow wg dni i godzin, potem sumy dnia (Godzina -1).
-- Parametry: 1 RaportId, 2 lista SklepId, 3/4 data od/do (yyyymmdd), 5/6 godzina od/do.
-- Instrukcje rozdziela srednik (program dzieli plik po nim), plik konczy sie srednikiem bez nowej linii.
INSERT INTO RapKoszPoz (RaportId, SklepId, Data, Godzina, GodzinaTekst, IloscPar, IloscPoz, SprzedazBrutto, SprzedazNetto, SprzedazKosz, SprzedazKoszNetto, LiczbaTowKosz)
SELECT ?1, p.SklepId, p.Dzien, p.Godzina, CONCAT(LPAD(p.Godzina, 2, '0'), ':00 - ', LPAD(p.Godzina + 1, 2, '0'), ':00'),
    COUNT(*), SUM(p.IloscPoz), SUM(p.Brutto), SUM(p.Netto),
    ROUND(SUM(p.Brutto) / COUNT(*), 2), ROUND(SUM(p.Netto) / COUNT(*), 2), ROUND(SUM(p.IloscPoz) / COUNT(*), 2)
FROM (
    SELECT sd.SklepId, DATE(sd.Data) AS Dzien, HOUR(sd.Data) AS Godzina, sd.Netto, sd.Netto + sd.Podatek AS Brutto,
        (SELECT COUNT(*) FROM SklepPozDok pd WHERE pd.SklepId = sd.SklepId AND pd.SklepDokId = sd.SklepDokId) AS IloscPoz
    FROM SklepDok sd
    WHERE sd.TypDok = 21 AND sd.Aktywny <> 0 AND sd.SklepId IN (?2)
      AND sd.Data >= STR_TO_DATE('?3', '%Y%m%d') AND sd.Data < STR_TO_DATE('?4', '%Y%m%d') + INTERVAL 1 DAY
      AND HOUR(sd.Data) BETWEEN ?5 AND ?6
) p
GROUP BY p.SklepId, p.Dzien, p.Godzina;
INSERT INTO RapKoszPoz (RaportId, SklepId, Data, Godzina, GodzinaTekst, IloscPar, IloscPoz, SprzedazBrutto, SprzedazNetto, SprzedazKosz, SprzedazKoszNetto, LiczbaTowKosz)
SELECT RaportId, SklepId, Data, -1, NULL, SUM(IloscPar), SUM(IloscPoz), SUM(SprzedazBrutto), SUM(SprzedazNetto),
    ROUND(SUM(SprzedazBrutto) / SUM(IloscPar), 2), ROUND(SUM(SprzedazNetto) / SUM(IloscPar), 2), ROUND(SUM(IloscPoz) / SUM(IloscPar), 2)
FROM RapKoszPoz
WHERE RaportId = ?1 AND Godzina >= 0
GROUP BY RaportId, SklepId, Data;