-- Goods moved to another assortment group: the warehouse facts follow at once.
CREATE OR REPLACE TRIGGER Towar_DWAsort AFTER UPDATE ON Towar FOR EACH ROW
BEGIN
  IF NOT (OLD.AsId <=> NEW.AsId) THEN
    UPDATE DWSprzedazZakup SET AsId = NEW.AsId WHERE TowId = NEW.TowId;
  END IF;
END
