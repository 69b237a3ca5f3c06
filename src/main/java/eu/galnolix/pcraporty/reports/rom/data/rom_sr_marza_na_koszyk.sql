-- Raport marzy i obrotu (ROM): srednie wartosci na koszyk (klienta) w wierszach naglowka.
-- Parametry: 1 RapMarObrNaglowekId, 2 sposob liczenia marzy (0/1 brutto od/w stu, 2/3 netto od/w stu).
UPDATE RapMarObr SET
    SrWartMarWKosz = COALESCE(ROUND(Marza / NULLIF(IloscKlientow, 0), 4), 0),
    SrWartSprzWKosz = COALESCE(ROUND(Obrot / NULLIF(IloscKlientow, 0), 4), 0),
    SprzedNettoNaKosz = COALESCE(ROUND(ObrotNetto / NULLIF(IloscKlientow, 0), 4), 0),
    SrWartMarProcWKosz = COALESCE(ROUND(Marza / NULLIF(CASE WHEN ?2 > 1 THEN ObrotNetto ELSE Obrot END
        - CASE WHEN ?2 IN (0, 2) THEN Marza ELSE 0 END, 0), 4) * 100, 0)
WHERE RapMarObrNaglowekId = ?1
