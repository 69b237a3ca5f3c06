-- Order status of goods.
IF COL_LENGTH('Towar', 'StatusZam') IS NULL ALTER TABLE Towar ADD StatusZam SMALLINT NOT NULL DEFAULT 0
