-- Kontrakt - zakupy (SQL Server): dostawy towarow kontraktu do sklepu w okresie zakupow kontraktu (cena dostawy wobec ceny
-- kontraktu), z faktura rozliczajaca dostawe i cennikiem promocyjnym obowiazujacym w dniu dostawy.
-- Parametry (tekst): 1 SklepId, 2 RaportId, 3 kontrakt (CpId = DokId dokumentu kontraktu, jego pozycje to towary i ceny).
INSERT INTO RapKontraktZakPoz (RaportId, TowId, SklepId, DostawaDostId, KontraktDostId, KontraktCena, DostawaIlosc, DostawaCena,
    DostawaTyp, DostawaNumer, DostawaData, FakturaNumer, FakturaData, PromocjaCena, PromocjaNumer, PromocjaData, Roznica)
SELECT ?2, st.TowId, sd.SklepId, sk.KontrId, kd.KontrId, kp.CenaPoRab, pd.IloscPlus - pd.IloscMinus, pd.CenaPoRab,
    sd.TypDok, sd.NrDok, sd.Data, f.NrDok, f.Data, pr.CenaZak, pr.Numer, pr.DataPoczCenaZak,
    (pd.CenaPoRab - kp.CenaPoRab) * (pd.IloscPlus - pd.IloscMinus)
FROM RapCennikProducenta cp
JOIN PozDok kp ON kp.DokId = cp.CpId
JOIN SklepTowar st ON st.SklepId = ?1 AND st.TowId = kp.TowId
JOIN SklepPozDok pd ON pd.SklepId = st.SklepId AND pd.SklepTowId = st.SklepTowId
JOIN SklepDok sd ON sd.SklepId = pd.SklepId AND sd.SklepDokId = pd.SklepDokId
LEFT JOIN SklepKontr sk ON sk.SklepId = sd.SklepId AND sk.SklepKontrId = sd.SklepKontrId
OUTER APPLY (SELECT TOP 1 k.KontrId FROM TekstPoz tp JOIN Kontrahent k ON k.NIP = tp.Tekst
             WHERE tp.DokId = cp.CpId AND tp.Znaczenie = 20) kd
OUTER APPLY (SELECT TOP 1 fd.NrDok, fd.Data FROM SklepRozlicza r
             JOIN SklepDok fd ON fd.SklepId = r.SklepId AND fd.SklepDokId = r.SklepDokId
             WHERE r.RozliczanySklepId = sd.SklepId AND r.RozliczanySklepDokId = sd.SklepDokId AND fd.Aktywny <> 0) f
OUTER APPLY (SELECT TOP 1 ct.CenaZak, c.Numer, c.DataPoczCenaZak FROM Cennik c
             JOIN CennikTowar ct ON ct.CennikId = c.CennikId AND ct.TowId = st.TowId AND ct.Aktywny = 1
             JOIN CennikSklep cs ON cs.CennikId = c.CennikId AND cs.SklepId = sd.SklepId AND cs.Aktywny = 1
             WHERE c.Typ <> 0 AND sd.Data >= c.DataPoczCenaZak AND (c.DataKoncCenaZak IS NULL OR sd.Data <= c.DataKoncCenaZak)
             ORDER BY c.DataPoczCenaZak DESC) pr
WHERE cp.CpId = ?3 AND sd.Aktywny <> 0 AND sd.TypDok IN (1, 3, 25, 26, 41, 43, 45) AND pd.TypPoz = 1
  AND sd.Data >= cp.DataPoczZak AND sd.Data < DATEADD(day, 1, cp.DataKoncZak)
