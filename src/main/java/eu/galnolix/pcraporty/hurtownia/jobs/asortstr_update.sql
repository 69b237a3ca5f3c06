-- Struktura asortymentow (SQL Server), po klauzuli WITH z asortstr_withtable.sql: wypelnia kolumne poziomu 2 (L1..L10)
-- przodkiem na tym poziomie. Parametry (tekst): 1 liczba poziomow drzewa, 2 wypelniany poziom.
UPDATE s SET s.L?2 = x.P?2
FROM DWAsortStructure s
JOIN (SELECT * FROM T1 UNION ALL SELECT * FROM T2 UNION ALL SELECT * FROM T3 UNION ALL SELECT * FROM T4 UNION ALL SELECT * FROM T5
      UNION ALL SELECT * FROM T6 UNION ALL SELECT * FROM T7 UNION ALL SELECT * FROM T8 UNION ALL SELECT * FROM T9 UNION ALL SELECT * FROM T10) x
  ON x.AsId = s.AsId
