-- Zbiorcze zestawienie sprzedazy PCM7 (SQL Server): koszyki z drukarki fiskalnej = paragony (TypDok 21) i ich pozycje, wg kasjerow.
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 MagId, 4 warunek na towar t.
SELECT d.MagId, d.UzId, COUNT(DISTINCT d.DokId) AS IloscDok, COUNT(*) AS IloscPoz
FROM Dok d
JOIN PozDok pd ON pd.DokId = d.DokId
JOIN Towar t ON t.TowId = pd.TowId
WHERE d.MagId = ?3 AND d.TypDok = 21 AND d.Aktywny <> 0
  AND d.Data >= CONVERT(datetime, '?1', 103) AND d.Data < DATEADD(day, 1, CONVERT(datetime, '?2', 103)) ?4
GROUP BY d.MagId, d.UzId
