-- Historia towaru (SQL Server): stan ilosciowy towaru w sklepie na poczatek dnia (suma ruchow wszystkich aktywnych dokumentow wczesniej).
-- Parametry: 1 data poczatkowa (yyyymmdd), 2 SklepId, 3 TowId.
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
WHERE sd.SklepId = ?2 AND st.TowId = ?3 AND sd.Aktywny = 1 AND sd.Data < CONVERT(datetime, CONVERT(varchar(8), ?1), 112)
