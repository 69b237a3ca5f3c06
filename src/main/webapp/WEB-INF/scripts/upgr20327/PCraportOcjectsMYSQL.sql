-- PCRaporty report tables, margin/turnover (ROM) tables and data warehouse (DW*) tables.
CREATE TABLE IF NOT EXISTS RapZestDok (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapKosz (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapHistoriaTowaru (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapSprzedazDlaSklepu (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapSprzedazProm (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapZakupProm (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapZakupMakro (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS RapKontraktHzc (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB,
  CpId BIGINT)
GO
CREATE TABLE IF NOT EXISTS RapKontraktZak (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB,
  KontraktId BIGINT)
GO
CREATE TABLE IF NOT EXISTS RapZbZestSp (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB,
  WartKonc SMALLINT,
  ZwrDoPar SMALLINT,
  DataPocz DATETIME,
  DataKonc DATETIME,
  RozbNaKas SMALLINT,
  AsIds TEXT)
GO
CREATE TABLE IF NOT EXISTS RapZbZestSpTmp (
  RaportId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam LONGBLOB,
  WartKonc SMALLINT,
  ZwrDoPar SMALLINT,
  DataPocz DATETIME,
  DataKonc DATETIME,
  RozbNaKas SMALLINT,
  AsIds TEXT)
GO
CREATE TABLE IF NOT EXISTS RapZestPozDok (
  ZestPozDokId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  SklepDokId INT,
  NrDok VARCHAR(40),
  SklepId INT,
  Data DATETIME,
  KontrId INT,
  TypDok SMALLINT,
  Skladnik SMALLINT,
  ZakupNetto DECIMAL(19,4),
  ZakupVat DECIMAL(19,4),
  ZakupBrutto DECIMAL(19,4),
  SprzedazNetto DECIMAL(19,4),
  SprzedazVat DECIMAL(19,4),
  SprzedazBrutto DECIMAL(19,4),
  SprzedazRabat DECIMAL(19,4),
  MarzaNetto DECIMAL(19,4),
  MarzaBrutto DECIMAL(19,4),
  MarzaNettoOdStu DECIMAL(19,4),
  MarzaNettoWStu DECIMAL(19,4),
  MarzaBruttoOdStu DECIMAL(19,4),
  MarzaBruttoWStu DECIMAL(19,4),
  KEY RapZestPozDok_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapZbZestSpPoz (
  RaportPozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  SklepId INT,
  UzId INT,
  SpWCenZak DECIMAL(19,4),
  SpNetto DECIMAL(19,4),
  SpBrutto DECIMAL(19,4),
  IlKosz DECIMAL(19,4),
  IlPoz DECIMAL(19,4),
  SrKoszBrutto DECIMAL(19,4),
  SrLiczbaTowNaKosz DECIMAL(19,4),
  MarzaNetto DECIMAL(19,4),
  MarzaBrutto DECIMAL(19,4),
  MarzaNettoProcWStu DECIMAL(19,4),
  MarzaNettoProcOdStu DECIMAL(19,4),
  MarzaBruttoProcWStu DECIMAL(19,4),
  MarzaBruttoProcOdStu DECIMAL(19,4),
  MarzaNaKoszNetto DECIMAL(19,4),
  MarzaNaKoszBrutto DECIMAL(19,4),
  WartMagNetto DECIMAL(19,4),
  WartMagDetNetto DECIMAL(19,4),
  WartMagDetBrutto DECIMAL(19,4),
  KEY RapZbZestSpPoz_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapZbZestSpPozTmp (
  RaportPozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  SklepId INT,
  UzId INT,
  SpWCenZak DECIMAL(19,4),
  SpNetto DECIMAL(19,4),
  SpBrutto DECIMAL(19,4),
  IlKosz DECIMAL(19,4),
  SrKoszBrutto DECIMAL(19,4),
  SrLiczbaTowNaKosz DECIMAL(19,4),
  MarzaNetto DECIMAL(19,4),
  MarzaBrutto DECIMAL(19,4),
  MarzaNettoProcWStu DECIMAL(19,4),
  MarzaNettoProcOdStu DECIMAL(19,4),
  MarzaBruttoProcWStu DECIMAL(19,4),
  MarzaBruttoProcOdStu DECIMAL(19,4),
  MarzaNaKoszNetto DECIMAL(19,4),
  MarzaNaKoszBrutto DECIMAL(19,4),
  WartMagNetto DECIMAL(19,4),
  WartMagDetNetto DECIMAL(19,4),
  WartMagDetBrutto DECIMAL(19,4),
  KEY RapZbZestSpPozTmp_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapZbZestSpPozPCM (
  RaportPozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  UzId INT,
  SpWCenZak DECIMAL(19,4),
  SpNetto DECIMAL(19,4),
  SpBrutto DECIMAL(19,4),
  IlKosz DECIMAL(19,4),
  IlPoz DECIMAL(19,4),
  SrKoszBrutto DECIMAL(19,4),
  SrLiczbaTowNaKosz DECIMAL(19,4),
  MarzaNetto DECIMAL(19,4),
  MarzaBrutto DECIMAL(19,4),
  MarzaNettoProcWStu DECIMAL(19,4),
  MarzaNettoProcOdStu DECIMAL(19,4),
  MarzaBruttoProcWStu DECIMAL(19,4),
  MarzaBruttoProcOdStu DECIMAL(19,4),
  MarzaNaKoszNetto DECIMAL(19,4),
  MarzaNaKoszBrutto DECIMAL(19,4),
  WartMagNetto DECIMAL(19,4),
  WartMagDetNetto DECIMAL(19,4),
  WartMagDetBrutto DECIMAL(19,4),
  KEY RapZbZestSpPozPCM_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapKoszPoz (
  RaportId BIGINT NOT NULL,
  SklepId INT NOT NULL,
  Godzina SMALLINT NOT NULL,
  Data DATETIME NOT NULL,
  SprzedazBrutto DECIMAL(19,4),
  SprzedazNetto DECIMAL(19,4),
  LiczbaTowKosz DECIMAL(19,4),
  SprzedazKosz DECIMAL(19,4),
  SprzedazKoszNetto DECIMAL(19,4),
  GodzinaTekst VARCHAR(20),
  IloscPar DECIMAL(19,4),
  IloscPoz DECIMAL(19,4),
  PRIMARY KEY (RaportId, SklepId, Godzina, Data))
GO
CREATE TABLE IF NOT EXISTS RapHistoriaTowaruPoz (
  HistoriaTowaruPozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  SklepId INT,
  SklepDokId INT,
  KolejnyWDniu INT,
  Data DATETIME,
  Przychod DECIMAL(19,4),
  Rozchod DECIMAL(19,4),
  CenaZakupu DECIMAL(19,4),
  CenaSprzedazy DECIMAL(19,4),
  SklepKontrId INT,
  NrDok VARCHAR(40),
  SklepTowId INT,
  TypDok SMALLINT,
  Opcja4 SMALLINT,
  Opcja1 SMALLINT,
  CenySpBrutto SMALLINT,
  CenyZakBrutto SMALLINT,
  PoziomCen SMALLINT,
  Stawka SMALLINT,
  IloscPlus DECIMAL(19,4),
  IloscMinus DECIMAL(19,4),
  CenaPoRab DECIMAL(19,4),
  CenaDet DECIMAL(19,4),
  CenaMag DECIMAL(19,4),
  Metoda SMALLINT,
  Wartosc DECIMAL(19,4),
  IleWZgrzewce DECIMAL(19,4),
  TypPoz SMALLINT,
  Podatek DECIMAL(19,4),
  DataId DECIMAL(9,0),
  NrPozycji INT,
  KEY RapHistoriaTowaruPoz_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapSprzedazDlaSklepuPoz (
  SprzedazDlaSklepuPozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  SklepId INT,
  GrupaId INT,
  ParId INT,
  Tryb SMALLINT,
  Sprzedaz DECIMAL(19,4),
  SprzedazNetto DECIMAL(19,4),
  Marza DECIMAL(19,4),
  MarzaNetto DECIMAL(19,4),
  MarzaProc DECIMAL(19,4),
  UdzialMarzyWTotal DECIMAL(19,4),
  KEY RapSprzedazDlaSklepuPoz_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapSprzedazPozProm (
  SprzedazPozPromId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  PromId INT,
  SklepId INT,
  TowId INT,
  SprzedazPrzedProm DECIMAL(19,4),
  SprzedazPrzedPromNetto DECIMAL(19,4),
  SprzedazSrPrzedProm DECIMAL(19,4),
  SprzedazProm DECIMAL(19,4),
  SprzedazPromNetto DECIMAL(19,4),
  SprzedazSrProm DECIMAL(19,4),
  UpLift DECIMAL(19,4),
  SprzedWCenZakNettoPrzedProm DECIMAL(19,4),
  SprzedWCenZakBruttoPrzedProm DECIMAL(19,4),
  SprzedWCenZakNettoProm DECIMAL(19,4),
  SprzedWCenZakBruttoProm DECIMAL(19,4),
  MarzaKwProm DECIMAL(19,4),
  MarzaProcProm DECIMAL(19,4),
  MarzaKwPrzedProm DECIMAL(19,4),
  MarzaProcPrzedProm DECIMAL(19,4),
  KEY RapSprzedazPozProm_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapZakupPozProm (
  ZakupPozPromId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  CennikId INT,
  SklepId INT,
  TowId INT,
  Ilosc DECIMAL(19,4),
  CenaSprzedBrutto DECIMAL(19,4),
  SprzedazTotal DECIMAL(19,4),
  SprzedazNetto DECIMAL(19,4),
  ZakupTotal DECIMAL(19,4),
  ZakupGlownyDost DECIMAL(19,4),
  ShareOfWallet DECIMAL(19,4),
  MarzaKwProm DECIMAL(19,4),
  MarzaProcProm DECIMAL(19,4),
  SprzedWCenZakNettoProm DECIMAL(19,4),
  SprzedWCenZakBruttoProm DECIMAL(19,4),
  KEY RapZakupPozProm_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapZakupPromWys (
  ZakupPromWysId BIGINT AUTO_INCREMENT PRIMARY KEY,
  CennikId INT,
  DataWys DATETIME,
  Ok SMALLINT,
  Info VARCHAR(2000))
GO
CREATE TABLE IF NOT EXISTS RapZakupMakroPoz (
  ZakupMakroPozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  AsId INT,
  SklepId INT,
  Grupowanie SMALLINT,
  SprzedazTotal DECIMAL(19,4),
  SprzedazNetto DECIMAL(19,4),
  ZakupTotal DECIMAL(19,4),
  ZakupMakro DECIMAL(19,4),
  ShareOfWallet DECIMAL(19,4),
  KEY RapZakupMakroPoz_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapKontraktHzcPoz (
  PozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  TowId INT,
  SklepId INT,
  DostId INT,
  ZakupNetto DECIMAL(19,4),
  ZakupNettoPrzed DECIMAL(19,4),
  ZakupNettoPo DECIMAL(19,4),
  ZakupNettoZmiana DECIMAL(19,4),
  ZakupNettoZmianaPo DECIMAL(19,4),
  ZakupBrutto DECIMAL(19,4),
  ZakupBruttoPrzed DECIMAL(19,4),
  ZakupBruttoPo DECIMAL(19,4),
  ZakupBruttoZmiana DECIMAL(19,4),
  ZakupBruttoZmianaPo DECIMAL(19,4),
  ZakupIlosc DECIMAL(19,4),
  ZakupIloscPrzed DECIMAL(19,4),
  ZakupIloscPo DECIMAL(19,4),
  ZakupIloscZmiana DECIMAL(19,4),
  ZakupIloscZmianaPo DECIMAL(19,4),
  SprzedNetto DECIMAL(19,4),
  SprzedNettoPrzed DECIMAL(19,4),
  SprzedNettoPo DECIMAL(19,4),
  SprzedNettoZmiana DECIMAL(19,4),
  SprzedNettoZmianaPo DECIMAL(19,4),
  SprzedBrutto DECIMAL(19,4),
  SprzedBruttoPrzed DECIMAL(19,4),
  SprzedBruttoPo DECIMAL(19,4),
  SprzedBruttoZmiana DECIMAL(19,4),
  SprzedBruttoZmianaPo DECIMAL(19,4),
  SprzedIlosc DECIMAL(19,4),
  SprzedIloscPrzed DECIMAL(19,4),
  SprzedIloscPo DECIMAL(19,4),
  SprzedIloscZmiana DECIMAL(19,4),
  SprzedIloscZmianaPo DECIMAL(19,4),
  StanIlosc DECIMAL(19,4),
  StanIloscPrzed DECIMAL(19,4),
  StanIloscZmiana DECIMAL(19,4),
  StanSprzedBrutto DECIMAL(19,4),
  StanSprzedBruttoPrzed DECIMAL(19,4),
  StanSprzedBruttoZmiana DECIMAL(19,4),
  StanSprzedNetto DECIMAL(19,4),
  StanSprzedNettoPrzed DECIMAL(19,4),
  StanSprzedNettoZmiana DECIMAL(19,4),
  StanZakupNetto DECIMAL(19,4),
  StanZakupNettoPrzed DECIMAL(19,4),
  StanZakupNettoZmiana DECIMAL(19,4),
  StanZakupBrutto DECIMAL(19,4),
  StanZakupBruttoPrzed DECIMAL(19,4),
  StanZakupBruttoZmiana DECIMAL(19,4),
  KEY RapKontraktHzcPoz_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapKontraktZakPoz (
  PozId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  TowId INT,
  SklepId INT,
  DostawaDostId INT,
  KontraktDostId INT,
  KontraktCena DECIMAL(19,4),
  DostawaIlosc DECIMAL(19,4),
  DostawaCena DECIMAL(19,4),
  DostawaTyp SMALLINT,
  DostawaNumer VARCHAR(40),
  DostawaData DATETIME,
  FakturaNumer VARCHAR(40),
  FakturaData DATETIME,
  PromocjaCena DECIMAL(19,4),
  PromocjaNumer VARCHAR(40),
  PromocjaData DATETIME,
  Roznica DECIMAL(19,4),
  KEY RapKontraktZakPoz_RaportId (RaportId))
GO
CREATE TABLE IF NOT EXISTS RapCennikProducenta (
  CpId BIGINT AUTO_INCREMENT PRIMARY KEY,
  NrDok VARCHAR(40),
  Nazwa VARCHAR(255),
  Data DATETIME,
  Status SMALLINT,
  TypDokPochodnego SMALLINT,
  DataPoczZak DATETIME,
  DataKoncZak DATETIME,
  DataPoczSprzed DATETIME,
  DataKoncSprzed DATETIME,
  IloscDostawcow INT,
  IloscSklepow INT,
  IloscTowarow INT)
GO
CREATE TABLE IF NOT EXISTS RapMarObrNaglowek (
  RapMarObrNaglowekId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  DataPocz DATETIME,
  DataKonc DATETIME,
  Okres SMALLINT,
  DataOstAkt DATETIME)
GO
CREATE TABLE IF NOT EXISTS RapMarObrNaglowekTmp (
  RapMarObrNaglowekId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Opis VARCHAR(255),
  DataPocz DATETIME,
  DataKonc DATETIME,
  Okres SMALLINT)
GO
CREATE TABLE IF NOT EXISTS RapMarObr (
  RapMarObrId BIGINT AUTO_INCREMENT PRIMARY KEY,
  RapMarObrNaglowekId BIGINT NOT NULL,
  SklepId INT,
  GrupaSklepowId INT,
  Opis VARCHAR(255),
  Marza DECIMAL(19,4),
  MarzaProc DECIMAL(19,4),
  Obrot DECIMAL(19,4),
  ObrotNetto DECIMAL(19,4),
  SrWartMarWKosz DECIMAL(19,4),
  SrWartSprzWKosz DECIMAL(19,4),
  SrWartMarProcWKosz DECIMAL(19,4),
  SprzedNettoNaKosz DECIMAL(19,4),
  IloscKlientow DECIMAL(19,4),
  CONSTRAINT FK_RapMarObr_Naglowek FOREIGN KEY (RapMarObrNaglowekId) REFERENCES RapMarObrNaglowek (RapMarObrNaglowekId) ON DELETE CASCADE)
GO
CREATE TABLE IF NOT EXISTS RapMarObrGrupa (
  RapMarObrGrupaId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Nazwa VARCHAR(100),
  Aktywna SMALLINT,
  Okazyjna SMALLINT)
GO
CREATE TABLE IF NOT EXISTS RapMarObrPoz (
  RapMarObrId BIGINT NOT NULL,
  RapMarObrGrupaId BIGINT NOT NULL,
  Ilosc DECIMAL(19,4),
  WartSprz DECIMAL(19,4),
  WartSprzNetto DECIMAL(19,4),
  Marza DECIMAL(19,4),
  MarzaProc DECIMAL(19,4),
  UdzialProc DECIMAL(19,4),
  UdzialWart DECIMAL(19,4),
  UdzialMarza DECIMAL(19,4),
  PRIMARY KEY (RapMarObrId, RapMarObrGrupaId),
  CONSTRAINT FK_RapMarObrPoz_RapMarObr FOREIGN KEY (RapMarObrId) REFERENCES RapMarObr (RapMarObrId) ON DELETE CASCADE)
GO
CREATE TABLE IF NOT EXISTS RapMarObrGrupaPoz (
  RapMarObrGrupaId BIGINT NOT NULL,
  TowId INT NOT NULL,
  PRIMARY KEY (RapMarObrGrupaId, TowId))
GO
CREATE TABLE IF NOT EXISTS RapMarObrGrupaAsPoz (
  RapMarObrGrupaId BIGINT NOT NULL,
  AsId INT NOT NULL,
  PRIMARY KEY (RapMarObrGrupaId, AsId))
GO
CREATE TABLE IF NOT EXISTS RapMarObrPlan (
  RapMarObrPlanId BIGINT AUTO_INCREMENT PRIMARY KEY,
  SklepId INT,
  GrupaSklepowId INT,
  Rok SMALLINT,
  Okres VARCHAR(20),
  JednostkaAktualizacji SMALLINT,
  MarzaOgolem DECIMAL(19,4),
  ObrotOgolem DECIMAL(19,4),
  IloscKlientow DECIMAL(19,4),
  Opis VARCHAR(255))
GO
CREATE TABLE IF NOT EXISTS RapMarObrPlanGrupa (
  RapMarObrPlanId BIGINT NOT NULL,
  RapMarObrGrupaId BIGINT NOT NULL,
  Ilosc DECIMAL(19,4),
  Sprzedaz DECIMAL(19,4),
  Marza DECIMAL(19,4),
  PRIMARY KEY (RapMarObrPlanId, RapMarObrGrupaId),
  CONSTRAINT FK_RapMarObrPlanGrupa_Plan FOREIGN KEY (RapMarObrPlanId) REFERENCES RapMarObrPlan (RapMarObrPlanId) ON DELETE CASCADE)
GO
CREATE TABLE IF NOT EXISTS RapMarObrWaga (
  PlanId BIGINT NOT NULL,
  Data DATETIME NOT NULL,
  Wartosc DECIMAL(19,4),
  PRIMARY KEY (PlanId, Data),
  CONSTRAINT FK_RapMarObrWaga_Plan FOREIGN KEY (PlanId) REFERENCES RapMarObrPlan (RapMarObrPlanId) ON DELETE CASCADE)
GO
CREATE TABLE IF NOT EXISTS DWData (
  DataId DECIMAL(9,0) NOT NULL PRIMARY KEY,
  Data DATETIME NOT NULL,
  Rok SMALLINT,
  RokKwar INT,
  RokMies INT,
  RokTydz INT,
  DzienTyg SMALLINT,
  DzienMies SMALLINT,
  DzienRoku SMALLINT,
  TydzienRoku SMALLINT,
  Miesiac SMALLINT,
  Kwartal SMALLINT,
  Weekend SMALLINT,
  UNIQUE KEY DWData_Data (Data))
GO
CREATE TABLE IF NOT EXISTS DWKat (
  KatId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Nazwa VARCHAR(100))
GO
CREATE TABLE IF NOT EXISTS DWTypDok (
  TypDokId INT NOT NULL PRIMARY KEY,
  TypDok SMALLINT,
  Nazwa VARCHAR(100),
  Skrot VARCHAR(20),
  KatId BIGINT,
  Sprzedaz SMALLINT NOT NULL DEFAULT 0,
  Zakupy SMALLINT NOT NULL DEFAULT 0,
  Stany SMALLINT NOT NULL DEFAULT 0)
GO
CREATE TABLE IF NOT EXISTS DWTypDokKat (
  TypDokId INT NOT NULL,
  KatId BIGINT NOT NULL,
  PRIMARY KEY (TypDokId, KatId))
GO
CREATE TABLE IF NOT EXISTS DWSprzedazZakup (
  SklepId INT NOT NULL,
  DataId DECIMAL(9,0) NOT NULL,
  TowId INT NOT NULL,
  AsId INT,
  KontrId INT NOT NULL DEFAULT 0,
  DostId INT NOT NULL DEFAULT 0,
  TypDokId INT NOT NULL,
  Zakup SMALLINT DEFAULT 0,
  Aktywny SMALLINT DEFAULT 1,
  Zmiana DATETIME,
  SprzedNetto DECIMAL(15,4) DEFAULT 0,
  SprzedBrutto DECIMAL(15,4) DEFAULT 0,
  SprzedIlosc DECIMAL(15,4) DEFAULT 0,
  SprzedWCenZakNetto DECIMAL(15,4) DEFAULT 0,
  SprzedWCenZakBrutto DECIMAL(15,4) DEFAULT 0,
  RabatNetto DECIMAL(15,4) DEFAULT 0,
  RabatBrutto DECIMAL(15,4) DEFAULT 0,
  ZakupNetto DECIMAL(15,4) DEFAULT 0,
  ZakupBrutto DECIMAL(15,4) DEFAULT 0,
  ZakupIlosc DECIMAL(15,4) DEFAULT 0,
  ZakupWCenSprzedNetto DECIMAL(15,4) DEFAULT 0,
  ZakupWCenSprzedBrutto DECIMAL(15,4) DEFAULT 0)
GO
CREATE TABLE IF NOT EXISTS DWStan (
  TowId INT NOT NULL,
  DataId DECIMAL(9,0) NOT NULL,
  SklepId INT NOT NULL,
  StanIlosc DECIMAL(15,4) DEFAULT 0,
  StanZakupNetto DECIMAL(15,4) DEFAULT 0,
  StanZakupBrutto DECIMAL(15,4) DEFAULT 0,
  StanSprzedNetto DECIMAL(15,4) DEFAULT 0,
  StanSprzedBrutto DECIMAL(15,4) DEFAULT 0,
  StanSprzedPoRabNetto DECIMAL(15,4) DEFAULT 0,
  StanSprzedPoRabBrutto DECIMAL(15,4) DEFAULT 0,
  Zmiana DATETIME)
GO
CREATE TABLE IF NOT EXISTS DWAsortStructure (
  AsId INT NOT NULL PRIMARY KEY,
  L1 INT DEFAULT 0,
  L2 INT DEFAULT 0,
  L3 INT DEFAULT 0,
  L4 INT DEFAULT 0,
  L5 INT DEFAULT 0,
  L6 INT DEFAULT 0,
  L7 INT DEFAULT 0,
  L8 INT DEFAULT 0,
  L9 INT DEFAULT 0,
  L10 INT DEFAULT 0)
GO
CREATE TABLE IF NOT EXISTS DWLoaders (
  LoaderId INT NOT NULL,
  SklepId INT NOT NULL,
  OstatniImport DATETIME,
  IsDirty INT DEFAULT 0,
  PRIMARY KEY (LoaderId, SklepId))
GO
CREATE TABLE IF NOT EXISTS DWZmianaPowTowar (
  SklepId INT NOT NULL,
  TowId INT NOT NULL,
  Status SMALLINT NOT NULL DEFAULT 0,
  StatusDW SMALLINT NOT NULL DEFAULT 0,
  KEY DWZmianaPowTowar_SklepId (TowId, SklepId))
GO
CREATE TABLE IF NOT EXISTS DWZmianaPowKontr (
  SklepId INT NOT NULL,
  KontrId INT NOT NULL,
  Status SMALLINT NOT NULL DEFAULT 0,
  StatusDW SMALLINT NOT NULL DEFAULT 0,
  KEY DWZmianaPowKontr_SklepId (KontrId, SklepId))
