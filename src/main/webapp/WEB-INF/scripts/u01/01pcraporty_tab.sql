-- SQL Server baseline of PCRaporty (as upgr20327 and upgr20330 on MariaDB): the application's tables and their first rows.
IF OBJECT_ID('RapParam') IS NULL CREATE TABLE RapParam (
  Grupa VARCHAR(50) NOT NULL,
  Nazwa VARCHAR(50) NOT NULL,
  Opis VARCHAR(255),
  Wartosc VARCHAR(4000),
  WartoscBin VARBINARY(MAX),
  PRIMARY KEY (Grupa, Nazwa))
GO
IF OBJECT_ID('RapKategoria') IS NULL CREATE TABLE RapKategoria (
  RapKategoriaId BIGINT IDENTITY PRIMARY KEY,
  Nazwa VARCHAR(100) NOT NULL)
GO
IF OBJECT_ID('RapKonfig') IS NULL BEGIN
CREATE TABLE RapKonfig (
  RapKonfigId BIGINT IDENTITY PRIMARY KEY,
  TypDostepu SMALLINT,
  Opis VARCHAR(255),
  TypRaportu SMALLINT,
  DataUtw DATETIME,
  UzId INT,
  RaportParam VARBINARY(MAX),
  RapKategoriaId BIGINT,
  Okres SMALLINT,
  JednostkaCzasu SMALLINT,
  IloscCzasu BIGINT,
  CONSTRAINT FK_RapKonfig_Kategoria FOREIGN KEY (RapKategoriaId) REFERENCES RapKategoria (RapKategoriaId))
CREATE INDEX RapKonfig_UzId ON RapKonfig (UzId)
END
GO
IF OBJECT_ID('RapKonfigDataParam') IS NULL CREATE TABLE RapKonfigDataParam (
  RapKonfigId BIGINT NOT NULL,
  DataType SMALLINT NOT NULL,
  DataToSerialize VARBINARY(MAX),
  PRIMARY KEY (RapKonfigId, DataType))
GO
IF OBJECT_ID('RapSchedule') IS NULL CREATE TABLE RapSchedule (
  RapScheduleId BIGINT IDENTITY PRIMARY KEY,
  RapKonfigId BIGINT NOT NULL,
  CronExpr VARCHAR(120),
  Format SMALLINT,
  Recipients VARCHAR(2000),
  Split SMALLINT,
  Total SMALLINT,
  Subject VARCHAR(255),
  LastRunDate DATETIME,
  LastRunStatus VARCHAR(2000),
  Aktywny SMALLINT,
  CONSTRAINT FK_RapSchedule_RapKonfig FOREIGN KEY (RapKonfigId) REFERENCES RapKonfig (RapKonfigId) ON DELETE CASCADE)
GO
IF OBJECT_ID('RapKafUst') IS NULL CREATE TABLE RapKafUst (
  UzId INT NOT NULL,
  TypWidoku SMALLINT NOT NULL,
  ParentId SMALLINT NOT NULL,
  TileSettings VARBINARY(MAX),
  PRIMARY KEY (UzId, TypWidoku, ParentId))
GO
IF OBJECT_ID('RapInneUpr') IS NULL CREATE TABLE RapInneUpr (
  Skrot VARCHAR(50) NOT NULL,
  UzId INT NOT NULL,
  Nazwa VARCHAR(255),
  Jest SMALLINT NOT NULL DEFAULT 0,
  PRIMARY KEY (Skrot, UzId))
GO
IF OBJECT_ID('RapPowiadomienie') IS NULL CREATE TABLE RapPowiadomienie (
  RapPowiadomienieId BIGINT IDENTITY PRIMARY KEY,
  Email VARCHAR(255),
  CalaSiec SMALLINT,
  Sklepy VARBINARY(MAX))
GO
IF OBJECT_ID('KalDniWolnych') IS NULL CREATE TABLE KalDniWolnych (
  KalId BIGINT PRIMARY KEY,
  UzId INT,
  Data DATETIME)
GO
IF OBJECT_ID('DzienWolny') IS NULL CREATE TABLE DzienWolny (
  KalId BIGINT NOT NULL,
  DataId DECIMAL(9,0) NOT NULL,
  Data DATETIME NOT NULL,
  Opis VARCHAR(255),
  PRIMARY KEY (KalId, DataId),
  CONSTRAINT FK_DzienWolny_Kal FOREIGN KEY (KalId) REFERENCES KalDniWolnych (KalId) ON DELETE CASCADE)
GO
IF OBJECT_ID('RapZestDok') IS NULL CREATE TABLE RapZestDok (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapKosz') IS NULL CREATE TABLE RapKosz (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapHistoriaTowaru') IS NULL CREATE TABLE RapHistoriaTowaru (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapSprzedazDlaSklepu') IS NULL CREATE TABLE RapSprzedazDlaSklepu (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapSprzedazProm') IS NULL CREATE TABLE RapSprzedazProm (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapZakupProm') IS NULL CREATE TABLE RapZakupProm (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapZakupMakro') IS NULL CREATE TABLE RapZakupMakro (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX))
GO
IF OBJECT_ID('RapKontraktHzc') IS NULL CREATE TABLE RapKontraktHzc (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX),
  CpId BIGINT)
GO
IF OBJECT_ID('RapKontraktZak') IS NULL CREATE TABLE RapKontraktZak (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX),
  KontraktId BIGINT)
GO
IF OBJECT_ID('RapZbZestSp') IS NULL CREATE TABLE RapZbZestSp (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX),
  WartKonc SMALLINT,
  ZwrDoPar SMALLINT,
  DataPocz DATETIME,
  DataKonc DATETIME,
  RozbNaKas SMALLINT,
  AsIds VARCHAR(MAX))
GO
IF OBJECT_ID('RapZbZestSpTmp') IS NULL CREATE TABLE RapZbZestSpTmp (
  RaportId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  Typ SMALLINT,
  UzId INT,
  DataUtw DATETIME,
  RaportParam VARBINARY(MAX),
  WartKonc SMALLINT,
  ZwrDoPar SMALLINT,
  DataPocz DATETIME,
  DataKonc DATETIME,
  RozbNaKas SMALLINT,
  AsIds VARCHAR(MAX))
GO
IF OBJECT_ID('RapZestPozDok') IS NULL BEGIN
CREATE TABLE RapZestPozDok (
  ZestPozDokId BIGINT IDENTITY PRIMARY KEY,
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
  MarzaBruttoWStu DECIMAL(19,4))
CREATE INDEX RapZestPozDok_RaportId ON RapZestPozDok (RaportId)
END
GO
IF OBJECT_ID('RapZbZestSpPoz') IS NULL BEGIN
CREATE TABLE RapZbZestSpPoz (
  RaportPozId BIGINT IDENTITY PRIMARY KEY,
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
  WartMagDetBrutto DECIMAL(19,4))
CREATE INDEX RapZbZestSpPoz_RaportId ON RapZbZestSpPoz (RaportId)
END
GO
IF OBJECT_ID('RapZbZestSpPozTmp') IS NULL BEGIN
CREATE TABLE RapZbZestSpPozTmp (
  RaportPozId BIGINT IDENTITY PRIMARY KEY,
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
  WartMagDetBrutto DECIMAL(19,4))
CREATE INDEX RapZbZestSpPozTmp_RaportId ON RapZbZestSpPozTmp (RaportId)
END
GO
IF OBJECT_ID('RapZbZestSpPozPCM') IS NULL BEGIN
CREATE TABLE RapZbZestSpPozPCM (
  RaportPozId BIGINT IDENTITY PRIMARY KEY,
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
  WartMagDetBrutto DECIMAL(19,4))
CREATE INDEX RapZbZestSpPozPCM_RaportId ON RapZbZestSpPozPCM (RaportId)
END
GO
IF OBJECT_ID('RapKoszPoz') IS NULL CREATE TABLE RapKoszPoz (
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
IF OBJECT_ID('RapHistoriaTowaruPoz') IS NULL BEGIN
CREATE TABLE RapHistoriaTowaruPoz (
  HistoriaTowaruPozId BIGINT IDENTITY PRIMARY KEY,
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
  NrPozycji INT)
CREATE INDEX RapHistoriaTowaruPoz_RaportId ON RapHistoriaTowaruPoz (RaportId)
END
GO
IF OBJECT_ID('RapSprzedazDlaSklepuPoz') IS NULL BEGIN
CREATE TABLE RapSprzedazDlaSklepuPoz (
  SprzedazDlaSklepuPozId BIGINT IDENTITY PRIMARY KEY,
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
  UdzialMarzyWTotal DECIMAL(19,4))
CREATE INDEX RapSprzedazDlaSklepuPoz_RaportId ON RapSprzedazDlaSklepuPoz (RaportId)
END
GO
IF OBJECT_ID('RapSprzedazPozProm') IS NULL BEGIN
CREATE TABLE RapSprzedazPozProm (
  SprzedazPozPromId BIGINT IDENTITY PRIMARY KEY,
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
  MarzaProcPrzedProm DECIMAL(19,4))
CREATE INDEX RapSprzedazPozProm_RaportId ON RapSprzedazPozProm (RaportId)
END
GO
IF OBJECT_ID('RapZakupPozProm') IS NULL BEGIN
CREATE TABLE RapZakupPozProm (
  ZakupPozPromId BIGINT IDENTITY PRIMARY KEY,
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
  SprzedWCenZakBruttoProm DECIMAL(19,4))
CREATE INDEX RapZakupPozProm_RaportId ON RapZakupPozProm (RaportId)
END
GO
IF OBJECT_ID('RapZakupPromWys') IS NULL CREATE TABLE RapZakupPromWys (
  ZakupPromWysId BIGINT IDENTITY PRIMARY KEY,
  CennikId INT,
  DataWys DATETIME,
  Ok SMALLINT,
  Info VARCHAR(2000))
GO
IF OBJECT_ID('RapZakupMakroPoz') IS NULL BEGIN
CREATE TABLE RapZakupMakroPoz (
  ZakupMakroPozId BIGINT IDENTITY PRIMARY KEY,
  RaportId BIGINT NOT NULL,
  AsId INT,
  SklepId INT,
  Grupowanie SMALLINT,
  SprzedazTotal DECIMAL(19,4),
  SprzedazNetto DECIMAL(19,4),
  ZakupTotal DECIMAL(19,4),
  ZakupMakro DECIMAL(19,4),
  ShareOfWallet DECIMAL(19,4))
CREATE INDEX RapZakupMakroPoz_RaportId ON RapZakupMakroPoz (RaportId)
END
GO
IF OBJECT_ID('RapKontraktHzcPoz') IS NULL BEGIN
CREATE TABLE RapKontraktHzcPoz (
  PozId BIGINT IDENTITY PRIMARY KEY,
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
  StanZakupBruttoZmiana DECIMAL(19,4))
CREATE INDEX RapKontraktHzcPoz_RaportId ON RapKontraktHzcPoz (RaportId)
END
GO
IF OBJECT_ID('RapKontraktZakPoz') IS NULL BEGIN
CREATE TABLE RapKontraktZakPoz (
  PozId BIGINT IDENTITY PRIMARY KEY,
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
  Roznica DECIMAL(19,4))
CREATE INDEX RapKontraktZakPoz_RaportId ON RapKontraktZakPoz (RaportId)
END
GO
IF OBJECT_ID('RapCennikProducenta') IS NULL CREATE TABLE RapCennikProducenta (
  CpId BIGINT IDENTITY PRIMARY KEY,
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
IF OBJECT_ID('RapMarObrNaglowek') IS NULL CREATE TABLE RapMarObrNaglowek (
  RapMarObrNaglowekId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  DataPocz DATETIME,
  DataKonc DATETIME,
  Okres SMALLINT,
  DataOstAkt DATETIME)
GO
IF OBJECT_ID('RapMarObrNaglowekTmp') IS NULL CREATE TABLE RapMarObrNaglowekTmp (
  RapMarObrNaglowekId BIGINT IDENTITY PRIMARY KEY,
  Opis VARCHAR(255),
  DataPocz DATETIME,
  DataKonc DATETIME,
  Okres SMALLINT)
GO
IF OBJECT_ID('RapMarObr') IS NULL CREATE TABLE RapMarObr (
  RapMarObrId BIGINT IDENTITY PRIMARY KEY,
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
IF OBJECT_ID('RapMarObrGrupa') IS NULL CREATE TABLE RapMarObrGrupa (
  RapMarObrGrupaId BIGINT IDENTITY PRIMARY KEY,
  Nazwa VARCHAR(100),
  Aktywna SMALLINT,
  Okazyjna SMALLINT)
GO
IF OBJECT_ID('RapMarObrPoz') IS NULL CREATE TABLE RapMarObrPoz (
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
IF OBJECT_ID('RapMarObrGrupaPoz') IS NULL CREATE TABLE RapMarObrGrupaPoz (
  RapMarObrGrupaId BIGINT NOT NULL,
  TowId INT NOT NULL,
  PRIMARY KEY (RapMarObrGrupaId, TowId))
GO
IF OBJECT_ID('RapMarObrGrupaAsPoz') IS NULL CREATE TABLE RapMarObrGrupaAsPoz (
  RapMarObrGrupaId BIGINT NOT NULL,
  AsId INT NOT NULL,
  PRIMARY KEY (RapMarObrGrupaId, AsId))
GO
IF OBJECT_ID('RapMarObrPlan') IS NULL CREATE TABLE RapMarObrPlan (
  RapMarObrPlanId BIGINT IDENTITY PRIMARY KEY,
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
IF OBJECT_ID('RapMarObrPlanGrupa') IS NULL CREATE TABLE RapMarObrPlanGrupa (
  RapMarObrPlanId BIGINT NOT NULL,
  RapMarObrGrupaId BIGINT NOT NULL,
  Ilosc DECIMAL(19,4),
  Sprzedaz DECIMAL(19,4),
  Marza DECIMAL(19,4),
  PRIMARY KEY (RapMarObrPlanId, RapMarObrGrupaId),
  CONSTRAINT FK_RapMarObrPlanGrupa_Plan FOREIGN KEY (RapMarObrPlanId) REFERENCES RapMarObrPlan (RapMarObrPlanId) ON DELETE CASCADE)
GO
IF OBJECT_ID('RapMarObrWaga') IS NULL CREATE TABLE RapMarObrWaga (
  PlanId BIGINT NOT NULL,
  Data DATETIME NOT NULL,
  Wartosc DECIMAL(19,4),
  PRIMARY KEY (PlanId, Data),
  CONSTRAINT FK_RapMarObrWaga_Plan FOREIGN KEY (PlanId) REFERENCES RapMarObrPlan (RapMarObrPlanId) ON DELETE CASCADE)
GO
IF OBJECT_ID('DWData') IS NULL CREATE TABLE DWData (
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
  CONSTRAINT DWData_Data UNIQUE (Data))
GO
IF OBJECT_ID('DWKat') IS NULL CREATE TABLE DWKat (
  KatId BIGINT IDENTITY PRIMARY KEY,
  Nazwa VARCHAR(100))
GO
IF OBJECT_ID('DWTypDok') IS NULL CREATE TABLE DWTypDok (
  TypDokId INT NOT NULL PRIMARY KEY,
  TypDok SMALLINT,
  Nazwa VARCHAR(100),
  Skrot VARCHAR(20),
  KatId BIGINT,
  Sprzedaz SMALLINT NOT NULL DEFAULT 0,
  Zakupy SMALLINT NOT NULL DEFAULT 0,
  Stany SMALLINT NOT NULL DEFAULT 0)
GO
IF OBJECT_ID('DWTypDokKat') IS NULL CREATE TABLE DWTypDokKat (
  TypDokId INT NOT NULL,
  KatId BIGINT NOT NULL,
  PRIMARY KEY (TypDokId, KatId))
GO
IF OBJECT_ID('DWSprzedazZakup') IS NULL CREATE TABLE DWSprzedazZakup (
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
IF OBJECT_ID('DWStan') IS NULL CREATE TABLE DWStan (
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
IF OBJECT_ID('DWAsortStructure') IS NULL CREATE TABLE DWAsortStructure (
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
IF OBJECT_ID('DWLoaders') IS NULL CREATE TABLE DWLoaders (
  LoaderId INT NOT NULL,
  SklepId INT NOT NULL,
  OstatniImport DATETIME,
  IsDirty INT DEFAULT 0,
  PRIMARY KEY (LoaderId, SklepId))
GO
IF OBJECT_ID('DWZmianaPowTowar') IS NULL BEGIN
CREATE TABLE DWZmianaPowTowar (
  SklepId INT NOT NULL,
  TowId INT NOT NULL,
  Status SMALLINT NOT NULL DEFAULT 0,
  StatusDW SMALLINT NOT NULL DEFAULT 0)
CREATE INDEX DWZmianaPowTowar_SklepId ON DWZmianaPowTowar (TowId, SklepId)
END
GO
IF OBJECT_ID('DWZmianaPowKontr') IS NULL BEGIN
CREATE TABLE DWZmianaPowKontr (
  SklepId INT NOT NULL,
  KontrId INT NOT NULL,
  Status SMALLINT NOT NULL DEFAULT 0,
  StatusDW SMALLINT NOT NULL DEFAULT 0)
CREATE INDEX DWZmianaPowKontr_SklepId ON DWZmianaPowKontr (KontrId, SklepId)
END
GO
IF OBJECT_ID('DWIloscParag') IS NULL CREATE TABLE DWIloscParag (
  DataId DECIMAL(9,0) NOT NULL,
  SklepId INT NOT NULL,
  Ilosc DECIMAL(15,4) NOT NULL DEFAULT 0,
  PRIMARY KEY (DataId, SklepId))
GO
SET IDENTITY_INSERT RapKategoria ON
INSERT INTO RapKategoria (RapKategoriaId, Nazwa) SELECT 1, 'Sprzedaż' WHERE NOT EXISTS (SELECT 1 FROM RapKategoria WHERE RapKategoriaId = 1)
SET IDENTITY_INSERT RapKategoria OFF
GO
INSERT INTO RapParam (Grupa, Nazwa, Opis, Wartosc) SELECT * FROM (VALUES
('_Ogolne', 'klasyfikacjaSklepow', 'Klasyfikacja sklepów (id parametru kontrahenta z grupami sklepów, 0 - wg sklepów)', '0'),
('_Ogolne', 'nowySklepUpr', 'Uprawnienia do nowego sklepu', '0'),
('_Poczta', 'pocztaHost', 'Serwer poczty wychodzącej (SMTP)', ''),
('_Poczta', 'pocztaPort', 'Port serwera poczty', '25'),
('_Poczta', 'pocztaLogin', 'Użytkownik poczty', ''),
('_Poczta', 'pocztaHaslo', 'Hasło użytkownika poczty', ''),
('_Rso', 'rsoIdGlownegoDostawcy', 'Id głównego dostawcy', ''),
('_Rso', 'rsoNaglowekGlownegoDostawcy', 'Nagłówek kolumny głównego dostawcy', 'Główny dostawca'),
('_Rso', 'rsoKolumnaHDZakupNetto', 'Kolumna hurtowni: zakup netto', 'zakupNetto'),
('_Rso', 'rsoKolumnaHDSprzedazIlosc', 'Kolumna hurtowni: sprzedaż ilość', 'sprzedIlosc'),
('_Rso', 'rsoKolumnaHDSprzedazNetto', 'Kolumna hurtowni: sprzedaż netto', 'sprzedNetto'),
('_Rso', 'rsoKolumnaHDSprzedazBrutto', 'Kolumna hurtowni: sprzedaż brutto', 'sprzedBrutto'),
('_Rso', 'rsoKolumnaHDSprzedazWZakNetto', 'Kolumna hurtowni: sprzedaż w cenach zakupu netto', 'sprzedWCenZakNetto'),
('_Rso', 'rsoKolumnaHDSprzedazWZakBrutto', 'Kolumna hurtowni: sprzedaż w cenach zakupu brutto', 'sprzedWCenZakBrutto'),
('_Rso', 'rsoZakWgAsort_OkresRozliczeniowy', 'Zakupy wg asortymentu: okres', '2'),
('_Rso', 'rsoZakWgAsort_GodzinaWykonania', 'Zakupy wg asortymentu: godzina wykonania', '600'),
('_Rso', 'rsoZakWgAsort_Adresaci', 'Zakupy wg asortymentu: adresaci', ''),
('_Rso', 'rsoZakWgAsort_PowTemat', 'Zakupy wg asortymentu: temat powiadomienia', 'Raport zakupów wg asortymentu'),
('_Rso', 'rsoZakWgAsort_PowTekst', 'Zakupy wg asortymentu: treść powiadomienia', 'W załączniku raport zakupów wg asortymentu.'),
('_Rso', 'rsoZakWgAsort_TypDokZakupy', 'Zakupy wg asortymentu: typy dokumentów zakupu', NULL),
('_Rso', 'rsoZakWgAsort_TypDokSprzedaz', 'Zakupy wg asortymentu: typy dokumentów sprzedaży', NULL),
('_Rso', 'rsoSprzedWgSklepow_OkresRozliczeniowy', 'Sprzedaż wg sklepów: okres', '2'),
('_Rso', 'rsoSprzedWgSklepow_GodzinaWykonania', 'Sprzedaż wg sklepów: godzina wykonania', '600'),
('_Rso', 'rsoSprzedWgSklepow_Adresaci', 'Sprzedaż wg sklepów: adresaci', ''),
('_Rso', 'rsoSprzedWgSklepow_PowTemat', 'Sprzedaż wg sklepów: temat powiadomienia', 'Raport sprzedaży wg sklepów'),
('_Rso', 'rsoSprzedWgSklepow_PowTekst', 'Sprzedaż wg sklepów: treść powiadomienia', 'W załączniku raport sprzedaży wg sklepów.'),
('_Rso', 'rsoSprzedWgSklepow_TypDokSprzedaz', 'Sprzedaż wg sklepów: typy dokumentów sprzedaży', NULL),
('_Rso', 'rsoPromocjeZak_GodzinaWykonania', 'Zakupy promocyjne: godzina wykonania', '600'),
('_Rso', 'rsoPromocjeZak_CzasZycia', 'Zakupy promocyjne: czas życia raportu (dni)', '30'),
('_Rso', 'rsoPromocjeZak_Adresaci', 'Zakupy promocyjne: adresaci', ''),
('_Rso', 'rsoPromocjeZak_PowTemat', 'Zakupy promocyjne: temat powiadomienia', 'Raport zakupów promocyjnych'),
('_Rso', 'rsoPromocjeZak_PowTekst', 'Zakupy promocyjne: treść powiadomienia', 'W załączniku raport zakupów promocyjnych.'),
('_Rso', 'rsoPromocjeZak_TypDokZakupy', 'Zakupy promocyjne: typy dokumentów zakupu', NULL),
('_Rso', 'rsoPromocjeZak_TypDokSprzedaz', 'Zakupy promocyjne: typy dokumentów sprzedaży', NULL),
('_Rso', 'rsoPromocjeZak_Marza', 'Zakupy promocyjne: rodzaj marży', '0'),
('_Rso', 'rsoKoszyki_OkresRozliczeniowy', 'Raport koszykowy: okres', '2'),
('_Rso', 'rsoKoszyki_GodzinaWykonania', 'Raport koszykowy: godzina wykonania', '600'),
('_Rso', 'rsoKoszyki_Adresaci', 'Raport koszykowy: adresaci', ''),
('_Rso', 'rsoKoszyki_PowTemat', 'Raport koszykowy: temat powiadomienia', 'Raport koszykowy'),
('_Rso', 'rsoKoszyki_PowTekst', 'Raport koszykowy: treść powiadomienia', 'W załączniku raport koszykowy.'),
('_Rom', 'romOkresRozliczeniowy', 'Okres rozliczeniowy planów (0 - rok, 1 - kwartał, 2 - miesiąc)', '2'),
('_Rom', 'romCzestotliwosc', 'Częstotliwość aktualizacji raportu', '0'),
('_Rom', 'romGodzWykonania', 'Godzina aktualizacji raportu', '200'),
('_Rom', 'romPrzerwaPoBledzie', 'Przerwa po błędzie (min)', '60'),
('_Rom', 'romTypDokSprzedaz', 'Typy dokumentów sprzedaży', NULL),
('_Rom', 'romMarza', 'Rodzaj marży', '0'),
('_Rom', 'romIdJmDlaGrupRaportowych', 'Jednostka miary dla grup raportowych', ''),
('_Rom', 'romZmiana0Na1DlaPolaIleLNaKKg', 'Zamiana 0 na 1 dla pola ile l na kg', '0'),
('_Rom', 'romPlanDlaSieciAutoAtualizacja', 'Automatyczna aktualizacja planu dla sieci', '0'),
('_Rom', 'romBazowyUrlPCRaportow', 'Bazowy adres PC Raportów', 'http://localhost:8080/'),
('_Rom', 'romPowTemat', 'Temat powiadomienia', 'Realizacja marży i obrotu'),
('_Rom', 'romPowTekst', 'Treść powiadomienia', 'Zaktualizowano raport realizacji marży i obrotu.'),
('_Rom', 'romKolumnaHDSprzedazIlosc', 'Kolumna hurtowni: sprzedaż ilość', 'sprzedIlosc'),
('_Rom', 'romKolumnaHDSprzedazNetto', 'Kolumna hurtowni: sprzedaż netto', 'sprzedNetto'),
('_Rom', 'romKolumnaHDSprzedazBrutto', 'Kolumna hurtowni: sprzedaż brutto', 'sprzedBrutto'),
('_Rom', 'romKolumnaHDSprzedazWZakNetto', 'Kolumna hurtowni: sprzedaż w cenach zakupu netto', 'sprzedWCenZakNetto'),
('_HDSprzedZak', 'hdSprzedZakTrybLadowaniaDanych', 'Tryb ładowania danych', '0'),
('_HDSprzedZak', 'hdSprzedZakWiekDanych', 'Wiek danych (miesiące)', '24'),
('_HDSprzedZak', 'hdSprzedZakPrzyrostowoDni', 'Ładowanie przyrostowe: dni wstecz', '7')
) v (Grupa, Nazwa, Opis, Wartosc)
 WHERE NOT EXISTS (SELECT 1 FROM RapParam p WHERE p.Grupa = v.Grupa AND p.Nazwa = v.Nazwa)
GO
SET IDENTITY_INSERT DWKat ON
INSERT INTO DWKat (KatId, Nazwa) SELECT * FROM (VALUES (1, 'Sprzedaż'), (2, 'Zakupy'), (3, 'Magazyn')) v (KatId, Nazwa)
 WHERE NOT EXISTS (SELECT 1 FROM DWKat k WHERE k.KatId = v.KatId)
SET IDENTITY_INSERT DWKat OFF
GO
INSERT INTO DWTypDok (TypDokId, TypDok, Nazwa, Skrot, KatId, Sprzedaz, Zakupy, Stany) SELECT * FROM (VALUES
(1, 1, 'Przyjęcie zewnętrzne', 'PZ', 2, 0, 1, 1),
(2, 2, 'Zwrot do dostawcy', 'ZwD', 2, 0, 1, 1),
(3, 3, 'Przyjęcie magazynowe', 'MP', 3, 0, 0, 1),
(4, 4, 'Wydanie magazynowe', 'MW', 3, 0, 0, 1),
(5, 5, 'Przychód wewnętrzny', 'PW', 3, 0, 0, 1),
(6, 6, 'Rozchód wewnętrzny', 'RW', 3, 0, 0, 1),
(7, 7, 'Przesunięcie międzymagazynowe - przyjęcie', 'MMP', 3, 0, 0, 1),
(8, 8, 'Wydanie zewnętrzne', 'WZ', 1, 1, 0, 1),
(9, 9, 'Przesunięcie międzymagazynowe - wydanie', 'MMW', 3, 0, 0, 1),
(10, 10, 'Zwrot od odbiorcy', 'ZwO', 1, 1, 0, 1),
(11, 11, 'Zwrot do paragonu', 'ZwP', 1, 1, 0, 1),
(12, 12, 'Strata', 'Str', 3, 0, 0, 1),
(13, 13, 'Remanent', 'Rem', 3, 0, 0, 1),
(14, 14, 'Bilans otwarcia', 'BO', 3, 0, 0, 1),
(15, 15, 'Przecena', 'Prz', 3, 0, 0, 1),
(20, 20, 'Zbiorcza sprzedaż detaliczna', 'ZSD', 1, 1, 0, 1),
(21, 21, 'Paragon', 'Par', 1, 1, 0, 1),
(30, 30, 'Faktura od dostawcy', 'FVD', 2, 0, 1, 0),
(31, 31, 'Faktura korygująca od dostawcy', 'FKD', 2, 0, 1, 0),
(33, 33, 'Faktura dla odbiorcy', 'FV', 1, 1, 0, 0),
(34, 34, 'Faktura korygująca dla odbiorcy', 'FK', 1, 1, 0, 0),
(36, 36, 'Faktura do paragonu', 'FVP', 1, 0, 0, 0),
(37, 37, 'Faktura korygująca do paragonu', 'FKP', 1, 0, 0, 0),
(52, 52, 'Utarg', 'Utg', 1, 0, 0, 0),
(66, 66, 'Sprzedaż detaliczna', 'SD', 1, 1, 0, 1)
) v (TypDokId, TypDok, Nazwa, Skrot, KatId, Sprzedaz, Zakupy, Stany)
 WHERE NOT EXISTS (SELECT 1 FROM DWTypDok t WHERE t.TypDokId = v.TypDokId)
