-- Date of the last receipt of goods (PZ) beside the other last-PZ data of the shop prices.
IF COL_LENGTH('CennikPodstPozExt', 'DataOstPZ') IS NULL ALTER TABLE CennikPodstPozExt ADD DataOstPZ DATETIME NULL
