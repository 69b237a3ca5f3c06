-- Date of the last receipt of goods (PZ) beside the other last-PZ data of the shop prices.
ALTER TABLE CennikPodstPozExt ADD COLUMN IF NOT EXISTS DataOstPZ DATETIME NULL
