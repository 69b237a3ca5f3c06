-- A shop article or counterparty linked to another central one: the loaders reload the facts of both (as upgr20335 on MariaDB).
IF OBJECT_ID('dwZmianaPowTowarDodaj') IS NOT NULL DROP PROCEDURE dwZmianaPowTowarDodaj
GO
CREATE PROCEDURE dwZmianaPowTowarDodaj @SklepId INT, @TowId INT AS
IF @TowId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM DWZmianaPowTowar WHERE SklepId = @SklepId AND TowId = @TowId AND StatusDW = 0)
  INSERT INTO DWZmianaPowTowar (SklepId, TowId, Status, StatusDW) VALUES (@SklepId, @TowId, 1, 0)
GO
IF OBJECT_ID('dwZmianaPowKontrDodaj') IS NOT NULL DROP PROCEDURE dwZmianaPowKontrDodaj
GO
CREATE PROCEDURE dwZmianaPowKontrDodaj @SklepId INT, @KontrId INT AS
IF @KontrId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM DWZmianaPowKontr WHERE SklepId = @SklepId AND KontrId = @KontrId AND StatusDW = 0)
  INSERT INTO DWZmianaPowKontr (SklepId, KontrId, Status, StatusDW) VALUES (@SklepId, @KontrId, 1, 0)
GO
IF OBJECT_ID('SklepTowar_DWZmiana') IS NOT NULL DROP TRIGGER SklepTowar_DWZmiana
GO
CREATE TRIGGER SklepTowar_DWZmiana ON SklepTowar AFTER UPDATE AS
SET NOCOUNT ON
INSERT INTO DWZmianaPowTowar (SklepId, TowId, Status, StatusDW)
SELECT DISTINCT z.SklepId, z.TowId, 1, 0
  FROM inserted i JOIN deleted d ON d.SklepId = i.SklepId AND d.SklepTowId = i.SklepTowId
  CROSS APPLY (VALUES (i.SklepId, d.TowId), (i.SklepId, i.TowId)) z (SklepId, TowId)
 WHERE EXISTS (SELECT i.TowId EXCEPT SELECT d.TowId) AND z.TowId IS NOT NULL
   AND NOT EXISTS (SELECT 1 FROM DWZmianaPowTowar w WHERE w.SklepId = z.SklepId AND w.TowId = z.TowId AND w.StatusDW = 0)
GO
IF OBJECT_ID('SklepKontr_DWZmiana') IS NOT NULL DROP TRIGGER SklepKontr_DWZmiana
GO
CREATE TRIGGER SklepKontr_DWZmiana ON SklepKontr AFTER UPDATE AS
SET NOCOUNT ON
INSERT INTO DWZmianaPowKontr (SklepId, KontrId, Status, StatusDW)
SELECT DISTINCT z.SklepId, z.KontrId, 1, 0
  FROM inserted i JOIN deleted d ON d.SklepId = i.SklepId AND d.SklepKontrId = i.SklepKontrId
  CROSS APPLY (VALUES (i.SklepId, d.KontrId), (i.SklepId, i.KontrId)) z (SklepId, KontrId)
 WHERE EXISTS (SELECT i.KontrId EXCEPT SELECT d.KontrId) AND z.KontrId IS NOT NULL
   AND NOT EXISTS (SELECT 1 FROM DWZmianaPowKontr w WHERE w.SklepId = z.SklepId AND w.KontrId = z.KontrId AND w.StatusDW = 0)
