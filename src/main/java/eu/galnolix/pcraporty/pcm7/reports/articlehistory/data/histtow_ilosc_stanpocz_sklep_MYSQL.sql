-- Historia towaru PCM7 (MariaDB): stan ilosciowy towaru w magazynie na poczatek dnia (suma ruchow wszystkich aktywnych dokumentow wczesniej).
-- Parametry: 1 data poczatkowa (yyyymmdd), 2 TowId, 3 MagId.
SELECT CAST(COALESCE(SUM(CASE pd.TypPoz
        WHEN 1 THEN pd.IloscPlus - pd.IloscMinus
        WHEN 3 THEN pd.IloscPlus - pd.IloscMinus
        WHEN 4 THEN pd.IloscPlus - pd.IloscMinus
        WHEN 2 THEN CASE WHEN sd.TypDok IN (17, 18, 73) THEN -ABS(pd.IloscPlus - pd.IloscMinus) ELSE pd.IloscMinus - pd.IloscPlus END
        WHEN 6 THEN -pd.IloscMinus
        ELSE 0 END), 0) AS DECIMAL(15,4)) AS StanPocz
FROM Dok sd
JOIN PozDok pd ON pd.DokId = sd.DokId
WHERE sd.MagId = ?3 AND pd.TowId = ?2 AND sd.Aktywny = 1 AND sd.Data < STR_TO_DATE(?1, '%Y%m%d')
