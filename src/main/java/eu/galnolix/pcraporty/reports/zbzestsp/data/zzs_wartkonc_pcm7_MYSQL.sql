-- Zbiorcze zestawienie sprzedazy PCM7 (MariaDB): pozycje wszystkich dokumentow magazynu przed dniem po koncu okresu, do wyliczenia
-- stanu koncowego (wyceniane w programie). Parametry: 1 MagId, 2 dzien po dacie koncowej (dd/mm/yyyy),
-- 3 warunek na rodzaj towaru t, 4 warunek na towar t.
SELECT d.Data, d.KolejnyWDniu, t.TowId, d.UzId AS SklepUzId, d.TypDok, d.Opcja1, d.Opcja4, d.PoziomCen, d.CenySpBrutto, d.CenyZakBrutto,
    pd.TypPoz, pd.Stawka, pd.IloscPlus, pd.IloscMinus, pd.CenaDet, pd.CenaMag, pd.CenaPoRab, pd.Wartosc, pd.Netto, pd.Podatek
FROM Dok d
JOIN PozDok pd ON pd.DokId = d.DokId
JOIN Towar t ON t.TowId = pd.TowId
WHERE d.MagId = ?1 AND d.Aktywny <> 0 AND d.Data < STR_TO_DATE('?2', '%d/%m/%Y') ?3 ?4
ORDER BY d.Data, d.KolejnyWDniu, pd.Kolejnosc
