-- SQL Server functions that the MariaDB SQL of PCRaporty calls.
-- GETDATE(): current date and time, in the application's database.
CREATE OR REPLACE FUNCTION GETDATE() RETURNS DATETIME NOT DETERMINISTIC
RETURN NOW()
GO
-- dbo.cBrutto(netto, stawka): gross amount; Stawka is the VAT rate in hundredths of a percent (2300 = 23%).
-- The SQL calls it as dbo.cBrutto, which MariaDB reads as function cBrutto of database dbo.
CREATE DATABASE IF NOT EXISTS dbo
GO
CREATE OR REPLACE FUNCTION dbo.cBrutto(netto DECIMAL(19,4), stawka INT) RETURNS DECIMAL(19,4) DETERMINISTIC
RETURN netto * (10000 + stawka) / 10000
