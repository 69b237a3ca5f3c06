-- dbo.cBrutto(netto, stawka in hundredths of a percent) and dwDataAktualizuj('dd/mm/yyyy', 'dd/mm/yyyy'), which adds the missing days to DWData.
IF OBJECT_ID('dbo.cBrutto') IS NOT NULL DROP FUNCTION dbo.cBrutto
GO
CREATE FUNCTION dbo.cBrutto (@netto DECIMAL(19,4), @stawka INT) RETURNS DECIMAL(19,4) AS
BEGIN
  RETURN @netto * (10000 + @stawka) / 10000
END
GO
IF OBJECT_ID('dwDataAktualizuj') IS NOT NULL DROP PROCEDURE dwDataAktualizuj
GO
CREATE PROCEDURE dwDataAktualizuj @Od VARCHAR(30), @Do VARCHAR(30) AS
DECLARE @d DATETIME = CONVERT(DATETIME, @Od, 103), @dDo DATETIME = CONVERT(DATETIME, @Do, 103), @w INT
WHILE @d <= @dDo
BEGIN
  SET @w = DATEDIFF(day, 0, @d) % 7
  IF NOT EXISTS (SELECT 1 FROM DWData WHERE Data = @d)
    INSERT INTO DWData (DataId, Data, Rok, RokKwar, RokMies, RokTydz, DzienTyg, DzienMies, DzienRoku,
        TydzienRoku, Miesiac, Kwartal, Weekend)
      VALUES (CONVERT(VARCHAR(8), @d, 112), @d, YEAR(@d), YEAR(@d) * 10 + DATEPART(quarter, @d),
        YEAR(@d) * 100 + MONTH(@d), YEAR(@d + 3 - @w) * 100 + DATEPART(iso_week, @d), @w + 1, DAY(@d), DATEPART(dayofyear, @d),
        DATEPART(iso_week, @d), MONTH(@d), DATEPART(quarter, @d), CASE WHEN @w >= 5 THEN 1 ELSE 0 END)
  SET @d = @d + 1
END
