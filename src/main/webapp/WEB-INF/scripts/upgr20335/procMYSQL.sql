-- Records a changed article/counterparty link of a shop for the data warehouse loaders (StatusDW 0 = to process).
CREATE OR REPLACE PROCEDURE dwZmianaPowTowarDodaj(IN pSklepId INT, IN pTowId INT)
BEGIN
  IF pTowId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM DWZmianaPowTowar WHERE SklepId = pSklepId AND TowId = pTowId AND StatusDW = 0) THEN
    INSERT INTO DWZmianaPowTowar (SklepId, TowId, Status, StatusDW) VALUES (pSklepId, pTowId, 1, 0);
  END IF;
END
GO
CREATE OR REPLACE PROCEDURE dwZmianaPowKontrDodaj(IN pSklepId INT, IN pKontrId INT)
BEGIN
  IF pKontrId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM DWZmianaPowKontr WHERE SklepId = pSklepId AND KontrId = pKontrId AND StatusDW = 0) THEN
    INSERT INTO DWZmianaPowKontr (SklepId, KontrId, Status, StatusDW) VALUES (pSklepId, pKontrId, 1, 0);
  END IF;
END
