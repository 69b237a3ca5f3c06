-- A shop article or counterparty linked to another central one: the loaders reload the facts of both.
CREATE OR REPLACE TRIGGER SklepTowar_DWZmiana AFTER UPDATE ON SklepTowar FOR EACH ROW
BEGIN
  IF NOT (OLD.TowId <=> NEW.TowId) THEN
    CALL dwZmianaPowTowarDodaj(NEW.SklepId, OLD.TowId);
    CALL dwZmianaPowTowarDodaj(NEW.SklepId, NEW.TowId);
  END IF;
END
GO
CREATE OR REPLACE TRIGGER SklepKontr_DWZmiana AFTER UPDATE ON SklepKontr FOR EACH ROW
BEGIN
  IF NOT (OLD.KontrId <=> NEW.KontrId) THEN
    CALL dwZmianaPowKontrDodaj(NEW.SklepId, OLD.KontrId);
    CALL dwZmianaPowKontrDodaj(NEW.SklepId, NEW.KontrId);
  END IF;
END
