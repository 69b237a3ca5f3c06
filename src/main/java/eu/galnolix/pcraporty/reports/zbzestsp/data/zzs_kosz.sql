-- Zbiorcze zestawienie sprzedazy (SQL Server): koszyki spoza paragonow, z tekstow utargow (TypDok 52, Znaczenie 40-63, "x/koszyki/pozycje").
-- Parametry: 1/2 data od/do (dd/mm/yyyy), 3 SklepId.
SELECT sd.SklepId, sd.SklepUzId, std.Tekst
FROM SklepDok sd
JOIN SklepTekstDok std ON std.SklepId = sd.SklepId AND std.SklepDokId = sd.SklepDokId
WHERE sd.SklepId = ?3 AND sd.TypDok = 52 AND sd.Aktywny <> 0 AND std.Znaczenie > 39 AND std.Znaczenie < 64
  AND sd.Data >= CONVERT(datetime, '?1', 103) AND sd.Data < DATEADD(day, 1, CONVERT(datetime, '?2', 103))
