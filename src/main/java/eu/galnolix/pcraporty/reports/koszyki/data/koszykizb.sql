-- Raport koszykowy zbiorczo (SQL Server), po koszyki.sql: sumy wszystkich sklepow jako SklepId 0, wg dni i godzin.
-- Parametry: 1 RaportId.
INSERT INTO RapKoszPoz (RaportId, SklepId, Data, Godzina, GodzinaTekst, IloscPar, IloscPoz, SprzedazBrutto, SprzedazNetto, SprzedazKosz, SprzedazKoszNetto, LiczbaTowKosz)
SELECT RaportId, 0, Data, Godzina, MAX(GodzinaTekst), SUM(IloscPar), SUM(IloscPoz), SUM(SprzedazBrutto), SUM(SprzedazNetto),
    ROUND(SUM(SprzedazBrutto) / SUM(IloscPar), 2), ROUND(SUM(SprzedazNetto) / SUM(IloscPar), 2), ROUND(SUM(IloscPoz) / SUM(IloscPar), 2)
FROM RapKoszPoz
WHERE RaportId = ?1 AND SklepId <> 0
GROUP BY RaportId, Data, Godzina
