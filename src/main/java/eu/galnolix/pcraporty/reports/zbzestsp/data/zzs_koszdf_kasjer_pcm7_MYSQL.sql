-- Zbiorcze zestawienie sprzedazy PCM7 (MariaDB): koszyki z drukarki fiskalnej = paragony (TypDok 21) i ich pozycje, wg kasjerow.
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 MagId, 4 warunek na towar t.
SELECT d.MagId, d.UzId, COUNT(DISTINCT d.DokId) AS IloscDok, COUNT(*) AS IloscPoz
FROM Dok d
JOIN PozDok pd ON pd.DokId = d.DokId
JOIN Towar t ON t.TowId = pd.TowId
WHERE d.MagId = ?3 AND d.TypDok = 21 AND d.Aktywny <> 0
  AND d.Data >= STR_TO_DATE('?1', '%d/%m/%Y') AND d.Data < STR_TO_DATE('?2', '%d/%m/%Y') + INTERVAL 1 DAY ?4
GROUP BY d.MagId, d.UzId
