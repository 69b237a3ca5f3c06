-- MariaDB baseline of PCRaporty (replaces upgrades 20101-20326 there): configuration tables.
-- Statements are separated by lines holding only GO.
CREATE TABLE IF NOT EXISTS RapParam (
  Grupa VARCHAR(50) NOT NULL,
  Nazwa VARCHAR(50) NOT NULL,
  Opis VARCHAR(255),
  Wartosc VARCHAR(4000),
  WartoscBin LONGBLOB,
  PRIMARY KEY (Grupa, Nazwa))
GO
CREATE TABLE IF NOT EXISTS RapKategoria (
  RapKategoriaId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Nazwa VARCHAR(100) NOT NULL)
GO
-- the category every new report configuration gets (TRaportKonfig: id 1, "Sprzedaż")
INSERT IGNORE INTO RapKategoria (RapKategoriaId, Nazwa) VALUES (1, 'Sprzedaż')
GO
CREATE TABLE IF NOT EXISTS RapKonfig (
  RapKonfigId BIGINT AUTO_INCREMENT PRIMARY KEY,
  TypDostepu SMALLINT,
  Opis VARCHAR(255),
  TypRaportu SMALLINT,
  DataUtw DATETIME,
  UzId INT,
  RaportParam LONGBLOB,
  RapKategoriaId BIGINT,
  Okres SMALLINT,
  JednostkaCzasu SMALLINT,
  IloscCzasu BIGINT,
  KEY RapKonfig_UzId (UzId),
  CONSTRAINT FK_RapKonfig_Kategoria FOREIGN KEY (RapKategoriaId) REFERENCES RapKategoria (RapKategoriaId))
GO
CREATE TABLE IF NOT EXISTS RapKonfigDataParam (
  RapKonfigId BIGINT NOT NULL,
  DataType SMALLINT NOT NULL,
  DataToSerialize LONGBLOB,
  PRIMARY KEY (RapKonfigId, DataType))
GO
CREATE TABLE IF NOT EXISTS RapSchedule (
  RapScheduleId BIGINT AUTO_INCREMENT PRIMARY KEY,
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
CREATE TABLE IF NOT EXISTS RapKafUst (
  UzId INT NOT NULL,
  TypWidoku SMALLINT NOT NULL,
  ParentId SMALLINT NOT NULL,
  TileSettings LONGBLOB,
  PRIMARY KEY (UzId, TypWidoku, ParentId))
GO
CREATE TABLE IF NOT EXISTS RapInneUpr (
  Skrot VARCHAR(50) NOT NULL,
  UzId INT NOT NULL,
  Nazwa VARCHAR(255),
  Jest SMALLINT NOT NULL DEFAULT 0,
  PRIMARY KEY (Skrot, UzId))
GO
CREATE TABLE IF NOT EXISTS RapPowiadomienie (
  RapPowiadomienieId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Email VARCHAR(255),
  CalaSiec SMALLINT,
  Sklepy LONGBLOB)
GO
CREATE TABLE IF NOT EXISTS KalDniWolnych (
  KalId BIGINT PRIMARY KEY,
  UzId INT,
  Data DATETIME)
GO
CREATE TABLE IF NOT EXISTS DzienWolny (
  KalId BIGINT NOT NULL,
  DataId DECIMAL(9,0) NOT NULL,
  Data DATETIME NOT NULL,
  Opis VARCHAR(255),
  PRIMARY KEY (KalId, DataId),
  CONSTRAINT FK_DzienWolny_Kal FOREIGN KEY (KalId) REFERENCES KalDniWolnych (KalId) ON DELETE CASCADE)
