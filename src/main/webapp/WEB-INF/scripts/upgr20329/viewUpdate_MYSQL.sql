-- Data warehouse views.
-- Shops (HQ database) and warehouses (single-company database) as one dimension; names come from Kontrahent.
CREATE OR REPLACE VIEW DWMagazynView AS
SELECT M.MagId, K.Nazwa, M.Numer, K.NIP, K.Miasto, K.Ulica, K.Skrot, M.OkrZamkniety, M.Aktywny, M.DataBO, M.KolejnyWDniuBO
  FROM Magazyn M JOIN Kontrahent K ON K.KontrId = M.MagId
UNION ALL
SELECT S.SklepId, K.Nazwa, S.NrSklepu, K.NIP, K.Miasto, K.Ulica, K.Skrot, S.OkrZamkniety, K.Aktywny, S.DataBO, S.KolejnyWDniuBO
  FROM Sklep S JOIN Kontrahent K ON K.KontrId = S.SklepId
GO
CREATE OR REPLACE VIEW DWKontrahent AS
SELECT KontrId, Nazwa, Skrot, Ulica, Kod, Miasto, NIP, Aktywny, Dostawca, Staly, Producent, Odbiorca, Zmiana
  FROM Kontrahent
GO
CREATE OR REPLACE VIEW DWSprzedazZakupView AS
SELECT S.SklepId, S.DataId, S.TowId, S.AsId, S.KontrId, S.DostId, S.TypDokId, S.Zakup, S.Aktywny, S.Zmiana,
  S.SprzedNetto, S.SprzedBrutto, S.SprzedIlosc, S.SprzedWCenZakNetto, S.SprzedWCenZakBrutto, S.RabatNetto, S.RabatBrutto,
  S.ZakupNetto, S.ZakupBrutto, S.ZakupIlosc, S.ZakupWCenSprzedNetto, S.ZakupWCenSprzedBrutto,
  ROUND(S.SprzedBrutto / NULLIF(S.SprzedIlosc, 0), 2) AS CenaSprzedBrutto
  FROM DWSprzedazZakup S WHERE S.Aktywny = 1
GO
CREATE OR REPLACE VIEW DWSprzedazZakupStan AS
SELECT S.SklepId, S.DataId, S.TowId, S.TypDokId, S.Aktywny, S.SprzedIlosc,
  ROUND(S.SprzedWCenZakNetto / NULLIF(S.SprzedIlosc, 0), 4) AS CenaZakNetto,
  ROUND(S.SprzedBrutto / NULLIF(S.SprzedIlosc, 0), 2) AS CenaSprzedBrutto
  FROM DWSprzedazZakup S
GO
CREATE OR REPLACE VIEW DWSprzedazZakupStanPCM AS
SELECT S.SklepId, S.DataId, S.TowId, S.AsId, S.KontrId, S.DostId, S.TypDokId, S.Zakup, S.Aktywny,
  S.SprzedNetto, S.SprzedBrutto, S.SprzedIlosc, S.SprzedWCenZakNetto, S.SprzedWCenZakBrutto, S.RabatNetto, S.RabatBrutto,
  S.ZakupNetto, S.ZakupBrutto, S.ZakupIlosc, S.ZakupWCenSprzedNetto, S.ZakupWCenSprzedBrutto
  FROM DWSprzedazZakup S
