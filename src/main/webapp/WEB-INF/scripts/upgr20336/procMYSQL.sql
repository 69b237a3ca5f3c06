-- dwDataAktualizuj(od, do): adds the missing days from od to do (inclusive) to the date dimension DWData.
-- The dates come as text: yyyy-mm-dd (optionally with a time), yyyymmdd or dd.mm.yyyy.
CREATE OR REPLACE PROCEDURE dwDataAktualizuj(IN pOd VARCHAR(30), IN pDo VARCHAR(30))
BEGIN
  DECLARE d DATE;
  DECLARE dDo DATE;
  SET d = CASE WHEN pOd REGEXP '^[0-9]{8}$' THEN STR_TO_DATE(pOd, '%Y%m%d')
               WHEN pOd REGEXP '^[0-9]{1,2}[.]' THEN STR_TO_DATE(LEFT(pOd, 10), '%d.%m.%Y')
               ELSE CAST(LEFT(pOd, 10) AS DATE) END;
  SET dDo = CASE WHEN pDo REGEXP '^[0-9]{8}$' THEN STR_TO_DATE(pDo, '%Y%m%d')
                 WHEN pDo REGEXP '^[0-9]{1,2}[.]' THEN STR_TO_DATE(LEFT(pDo, 10), '%d.%m.%Y')
                 ELSE CAST(LEFT(pDo, 10) AS DATE) END;
  WHILE d <= dDo DO
    INSERT IGNORE INTO DWData (DataId, Data, Rok, RokKwar, RokMies, RokTydz, DzienTyg, DzienMies, DzienRoku,
        TydzienRoku, Miesiac, Kwartal, Weekend)
      VALUES (CAST(DATE_FORMAT(d, '%Y%m%d') AS DECIMAL(9,0)), d, YEAR(d), YEAR(d) * 10 + QUARTER(d),
        YEAR(d) * 100 + MONTH(d), YEARWEEK(d, 3), WEEKDAY(d) + 1, DAYOFMONTH(d), DAYOFYEAR(d),
        WEEK(d, 3), MONTH(d), QUARTER(d), IF(WEEKDAY(d) >= 5, 1, 0));
    SET d = d + INTERVAL 1 DAY;
  END WHILE;
END
