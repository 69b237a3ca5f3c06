-- Historia towaru (SQL Server): ruch ilosciowy towaru w sklepie od poczatku okresu do danej pozycji raportu (bez niej).
-- Parametry: 1 data poczatkowa (yyyymmdd), 2 SklepId, 3 KolejnyWDniu, 4 dzien pozycji (yyyymmdd), 5 TowId, 6 NrPozycji.
SELECT CAST(COALESCE(SUM(CASE pd.TypPoz
        WHEN 1 THEN pd.IloscPlus - pd.IloscMinus
        WHEN 3 THEN pd.IloscPlus - pd.IloscMinus
        WHEN 4 THEN pd.IloscPlus - pd.IloscMinus
        WHEN 2 THEN CASE WHEN sd.TypDok IN (17, 18, 73) THEN -ABS(pd.IloscPlus - pd.IloscMinus) ELSE pd.IloscMinus - pd.IloscPlus END
        WHEN 6 THEN -pd.IloscMinus
        ELSE 0 END), 0) AS decimal(15,4)) AS StanPocz
FROM SklepDok sd
JOIN SklepPozDok pd ON pd.SklepId = sd.SklepId AND pd.SklepDokId = sd.SklepDokId
JOIN SklepTowar st ON st.SklepId = pd.SklepId AND st.SklepTowId = pd.SklepTowId
WHERE sd.SklepId = ?2 AND st.TowId = ?5 AND sd.Aktywny = 1 AND sd.Data >= CONVERT(datetime, CONVERT(varchar(8), ?1), 112)
  AND (sd.Data < CONVERT(datetime, CONVERT(varchar(8), ?4), 112)
       OR CONVERT(date, sd.Data) = CONVERT(datetime, CONVERT(varchar(8), ?4), 112) AND (sd.KolejnyWDniu < ?3 OR sd.KolejnyWDniu = ?3 AND pd.NrPozycji < ?6))
