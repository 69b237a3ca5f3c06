-- Historia towaru (SQL Server): pozycje dokumentow towaru w wybranych sklepach (bez zbiorczej sprzedazy, TypDok 20)
-- oraz sprzedaz zbiorcza z hurtowni jako jeden wiersz na dzien.
-- Parametry: 1 RaportId, 2 lista SklepId, 3 TowId, 4/5 data od/do (yyyymmdd).
INSERT INTO RapHistoriaTowaruPoz (RaportId, SklepId, SklepDokId, KolejnyWDniu, Data, Przychod, Rozchod, CenaZakupu, CenaSprzedazy,
    SklepKontrId, NrDok, SklepTowId, TypDok, Opcja4, Opcja1, CenySpBrutto, CenyZakBrutto, PoziomCen, Stawka, IloscPlus, IloscMinus,
    CenaPoRab, CenaDet, CenaMag, Metoda, Wartosc, IleWZgrzewce, TypPoz, Podatek, DataId, NrPozycji)
SELECT ?1, sd.SklepId, sd.SklepDokId, sd.KolejnyWDniu, sd.Data, 0, 0, 0, 0,
    sd.SklepKontrId, sd.NrDok, spd.SklepTowId, sd.TypDok, sd.Opcja4, sd.Opcja1, sd.CenySpBrutto, sd.CenyZakBrutto, sd.PoziomCen,
    spd.Stawka, spd.IloscPlus, spd.IloscMinus, spd.CenaPoRab, spd.CenaDet, spd.CenaMag, spd.Metoda, spd.Wartosc, spd.IleWZgrzewce,
    spd.TypPoz, spd.Podatek, CONVERT(numeric(9,0), CONVERT(varchar(8), sd.Data, 112)), spd.NrPozycji
FROM SklepDok sd
JOIN SklepPozDok spd ON spd.SklepId = sd.SklepId AND spd.SklepDokId = sd.SklepDokId
JOIN SklepTowar st ON st.SklepId = spd.SklepId AND st.SklepTowId = spd.SklepTowId
WHERE sd.TypDok <> 20 AND sd.Aktywny = 1 AND st.TowId = ?3 AND sd.SklepId IN (?2)
  AND CONVERT(numeric(9,0), CONVERT(varchar(8), sd.Data, 112)) BETWEEN ?4 AND ?5
ORDER BY sd.Data, sd.KolejnyWDniu;

INSERT INTO RapHistoriaTowaruPoz (RaportId, SklepId, SklepDokId, KolejnyWDniu, Data, Przychod, Rozchod, CenaZakupu, CenaSprzedazy,
    SklepKontrId, NrDok, SklepTowId, TypDok, Opcja4, Opcja1, CenySpBrutto, CenyZakBrutto, PoziomCen, Stawka, IloscPlus, IloscMinus,
    CenaPoRab, CenaDet, CenaMag, Metoda, Wartosc, IleWZgrzewce, TypPoz, Podatek, DataId, NrPozycji)
SELECT ?1, sp.SklepId, -sp.DataId, 1000000, CONVERT(datetime, CONVERT(varchar(8), sp.DataId), 112), 0,
    SUM(sp.SprzedIlosc), AVG(sp.CenaZakNetto), AVG(sp.CenaSprzedBrutto),
    0, 'ZB_PAR/1/1', (SELECT TOP 1 st.SklepTowId FROM SklepTowar st WHERE st.SklepId = sp.SklepId AND st.TowId = sp.TowId),
    1200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, sp.DataId, NULL
FROM DWSprzedazZakupStan sp
WHERE sp.Aktywny = 1 AND sp.TypDokId = 20 AND sp.TowId = ?3 AND sp.DataId BETWEEN ?4 AND ?5 AND sp.SklepId IN (?2)
GROUP BY sp.DataId, sp.TowId, sp.SklepId;
