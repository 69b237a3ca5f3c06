-- dwIloscParLaduj('dd/mm/yyyy'): reloads DWIloscParag from that day on, counting the active receipts (TypDok 21) of each shop.
IF OBJECT_ID('dwIloscParLaduj') IS NOT NULL DROP PROCEDURE dwIloscParLaduj
GO
CREATE PROCEDURE dwIloscParLaduj @Od VARCHAR(30) AS
DECLARE @d DATETIME = CONVERT(DATETIME, @Od, 103)
DELETE FROM DWIloscParag WHERE DataId >= CONVERT(numeric(9,0), CONVERT(varchar(8), @d, 112))
INSERT INTO DWIloscParag (DataId, SklepId, Ilosc)
  SELECT CONVERT(numeric(9,0), CONVERT(varchar(8), D.Data, 112)), D.SklepId, COUNT(*)
    FROM SklepDok D
   WHERE D.TypDok = 21 AND D.Aktywny <> 0 AND D.Data >= @d
   GROUP BY CONVERT(numeric(9,0), CONVERT(varchar(8), D.Data, 112)), D.SklepId
