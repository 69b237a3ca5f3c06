-- dwIloscParLaduj('yyyymmdd'): reloads DWIloscParag from that day on, counting the active receipts (TypDok 21) of each warehouse.
CREATE OR REPLACE PROCEDURE dwIloscParLaduj(IN pOd VARCHAR(20))
BEGIN
  DELETE FROM DWIloscParag WHERE DataId >= CAST(pOd AS DECIMAL(9,0));
  INSERT INTO DWIloscParag (DataId, SklepId, Ilosc)
    SELECT CAST(DATE_FORMAT(D.Data, '%Y%m%d') AS DECIMAL(9,0)), D.MagId, COUNT(*)
      FROM Dok D
     WHERE D.TypDok = 21 AND D.Aktywny <> 0 AND D.Data >= STR_TO_DATE(pOd, '%Y%m%d')
     GROUP BY DATE_FORMAT(D.Data, '%Y%m%d'), D.MagId;
END
