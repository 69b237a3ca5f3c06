-- Goods moved to another assortment group: the warehouse facts follow at once (as upgr20337 on MariaDB).
IF OBJECT_ID('Towar_DWAsort') IS NOT NULL DROP TRIGGER Towar_DWAsort
GO
CREATE TRIGGER Towar_DWAsort ON Towar AFTER UPDATE AS
SET NOCOUNT ON
UPDATE S SET AsId = i.AsId
  FROM DWSprzedazZakup S JOIN inserted i ON i.TowId = S.TowId JOIN deleted d ON d.TowId = i.TowId
 WHERE EXISTS (SELECT i.AsId EXCEPT SELECT d.AsId)
