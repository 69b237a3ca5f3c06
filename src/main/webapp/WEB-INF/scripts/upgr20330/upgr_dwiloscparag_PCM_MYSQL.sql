-- Receipt counts per warehouse and day (single-company database; SklepId holds the MagId).
CREATE TABLE IF NOT EXISTS DWIloscParag (
  DataId DECIMAL(9,0) NOT NULL,
  SklepId INT NOT NULL,
  Ilosc DECIMAL(15,4) NOT NULL DEFAULT 0,
  PRIMARY KEY (DataId, SklepId))
