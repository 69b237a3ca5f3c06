-- Zbiorcze zestawienie sprzedazy PCM7 (MariaDB): koszyki spoza paragonow, z tekstow utargow (TypDok 52, Znaczenie 40-63, "x/koszyki/pozycje").
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 MagId.
SELECT d.MagId, d.UzId, td.Tekst
FROM Dok d
JOIN TekstDok td ON td.DokId = d.DokId
WHERE d.MagId = ?3 AND d.TypDok = 52 AND d.Aktywny <> 0 AND td.Znaczenie > 39 AND td.Znaczenie < 64
  AND d.Data >= STR_TO_DATE('?1', '%d/%m/%Y') AND d.Data < STR_TO_DATE('?2', '%d/%m/%Y') + INTERVAL 1 DAY
