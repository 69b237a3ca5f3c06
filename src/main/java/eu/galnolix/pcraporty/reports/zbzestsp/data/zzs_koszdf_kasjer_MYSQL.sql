-- Zbiorcze zestawienie sprzedazy (MariaDB): koszyki z drukarki fiskalnej = paragony (TypDok 21) i ich pozycje, wg kasjerow.
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 SklepId, 4 warunek na towar t.
SELECT sd.SklepId, sd.SklepUzId, COUNT(DISTINCT sd.SklepDokId) AS IloscDok, COUNT(*) AS IloscPoz
FROM SklepDok sd
JOIN SklepPozDok pd ON pd.SklepId = sd.SklepId AND pd.SklepDokId = sd.SklepDokId
JOIN SklepTowar st ON st.SklepId = pd.SklepId AND st.SklepTowId = pd.SklepTowId
JOIN Towar t ON t.TowId = st.TowId
WHERE sd.SklepId = ?3 AND sd.TypDok = 21 AND sd.Aktywny <> 0
  AND sd.Data >= STR_TO_DATE('?1', '%d/%m/%Y') AND sd.Data < STR_TO_DATE('?2', '%d/%m/%Y') + INTERVAL 1 DAY ?4
GROUP BY sd.SklepId, sd.SklepUzId
