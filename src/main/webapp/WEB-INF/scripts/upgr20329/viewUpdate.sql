-- Data warehouse views (as upgr20329 on MariaDB); shops and warehouses as one dimension, names from Kontrahent.
IF OBJECT_ID('DWMagazynView') IS NOT NULL DROP VIEW DWMagazynView
GO
CREATE VIEW DWMagazynView AS
SELECT M.MagId, K.Nazwa, M.Numer, K.NIP, K.Miasto, K.Ulica, K.Skrot, M.OkrZamkniety, M.Aktywny, M.DataBO, M.KolejnyWDniuBO
  FROM Magazyn M JOIN Kontrahent K ON K.KontrId = M.MagId
UNION ALL
SELECT S.SklepId, K.Nazwa, S.NrSklepu, K.NIP, K.Miasto, K.Ulica, K.Skrot, S.OkrZamkniety, K.Aktywny, S.DataBO, S.KolejnyWDniuBO
  FROM Sklep S JOIN Kontrahent K ON K.KontrId = S.SklepId
GO
IF OBJECT_ID('DWKontrahent') IS NOT NULL DROP VIEW DWKontrahent
GO
CREATE VIEW DWKontrahent AS
SELECT KontrId, Nazwa, Skrot, Ulica, Kod, Miasto, NIP, Aktywny, Dostawca, Staly, Producent, Odbiorca, Zmiana
  FROM Kontrahent
GO
IF OBJECT_ID('DWSprzedazZakupView') IS NOT NULL DROP VIEW DWSprzedazZakupView
GO
CREATE VIEW DWSprzedazZakupView AS
SELECT S.SklepId, S.DataId, S.TowId, S.AsId, S.KontrId, S.DostId, S.TypDokId, S.Zakup, S.Aktywny, S.Zmiana,
  S.SprzedNetto, S.SprzedBrutto, S.SprzedIlosc, S.SprzedWCenZakNetto, S.SprzedWCenZakBrutto, S.RabatNetto, S.RabatBrutto,
  S.ZakupNetto, S.ZakupBrutto, S.ZakupIlosc, S.ZakupWCenSprzedNetto, S.ZakupWCenSprzedBrutto,
  ROUND(S.SprzedBrutto / NULLIF(S.SprzedIlosc, 0), 2) AS CenaSprzedBrutto
  FROM DWSprzedazZakup S WHERE S.Aktywny = 1
GO
IF OBJECT_ID('DWSprzedazZakupStan') IS NOT NULL DROP VIEW DWSprzedazZakupStan
GO
CREATE VIEW DWSprzedazZakupStan AS
SELECT S.SklepId, S.DataId, S.TowId, S.TypDokId, S.Aktywny, S.SprzedIlosc,
  ROUND(S.SprzedWCenZakNetto / NULLIF(S.SprzedIlosc, 0), 4) AS CenaZakNetto,
  ROUND(S.SprzedBrutto / NULLIF(S.SprzedIlosc, 0), 2) AS CenaSprzedBrutto
  FROM DWSprzedazZakup S
GO
IF OBJECT_ID('DWSprzedazZakupStanPCM') IS NOT NULL DROP VIEW DWSprzedazZakupStanPCM
GO
CREATE VIEW DWSprzedazZakupStanPCM AS
SELECT S.SklepId, S.DataId, S.TowId, S.AsId, S.KontrId, S.DostId, S.TypDokId, S.Zakup, S.Aktywny,
  S.SprzedNetto, S.SprzedBrutto, S.SprzedIlosc, S.SprzedWCenZakNetto, S.SprzedWCenZakBrutto, S.RabatNetto, S.RabatBrutto,
  S.ZakupNetto, S.ZakupBrutto, S.ZakupIlosc, S.ZakupWCenSprzedNetto, S.ZakupWCenSprzedBrutto
  FROM DWSprzedazZakup S
