-- A single-company database has no shop replicas: a changed shop link records nothing.
CREATE OR REPLACE PROCEDURE dwZmianaPowTowarDodaj(IN pSklepId INT, IN pTowId INT)
BEGIN
END
GO
CREATE OR REPLACE PROCEDURE dwZmianaPowKontrDodaj(IN pSklepId INT, IN pKontrId INT)
BEGIN
END
