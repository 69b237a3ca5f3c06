-- no-op script for the SQL Server slots of upgrades that change only MariaDB
SELECT 1
