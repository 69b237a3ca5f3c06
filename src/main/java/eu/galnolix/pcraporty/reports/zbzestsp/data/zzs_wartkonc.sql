-- Zbiorcze zestawienie sprzedazy (SQL Server): pozycje wszystkich dokumentow sklepu przed dniem po koncu okresu, do wyliczenia
-- stanu koncowego (wyceniane w programie). Parametry: 1 SklepId, 2 dzien po dacie koncowej (dd/mm/yyyy),
-- 3 warunek na rodzaj towaru t, 4 warunek na towar t.
SELECT sd.Data, sd.KolejnyWDniu, t.TowId, sd.SklepUzId, sd.TypDok, sd.Opcja1, sd.Opcja4, sd.PoziomCen, sd.CenySpBrutto, sd.CenyZakBrutto,
    pd.TypPoz, pd.Stawka, pd.IloscPlus, pd.IloscMinus, pd.CenaDet, pd.CenaMag, pd.CenaPoRab, pd.Wartosc, pd.Netto, pd.Podatek
FROM SklepDok sd
JOIN SklepPozDok pd ON pd.SklepId = sd.SklepId AND pd.SklepDokId = sd.SklepDokId
JOIN SklepTowar st ON st.SklepId = pd.SklepId AND st.SklepTowId = pd.SklepTowId
JOIN Towar t ON t.TowId = st.TowId
WHERE sd.SklepId = ?1 AND sd.Aktywny <> 0 AND sd.Data < CONVERT(datetime, '?2', 103) ?3 ?4
ORDER BY sd.Data, sd.KolejnyWDniu, pd.Kolejnosc
