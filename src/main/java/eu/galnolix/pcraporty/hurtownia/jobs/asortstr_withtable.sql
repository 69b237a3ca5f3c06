-- Struktura asortymentow: T1..T10 = asortymenty na poziomie 1..10 drzewa (T1 = korzenie, ParentAsId pusty).
-- P1..P10 = przodek na danym poziomie, od wlasnego poziomu w dol sam asortyment. Po tej klauzuli program dopisuje zapytanie.
WITH T1 AS (SELECT a.AsId, a.AsId AS P1, a.AsId AS P2, a.AsId AS P3, a.AsId AS P4, a.AsId AS P5, a.AsId AS P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a WHERE a.ParentAsId IS NULL),
T2 AS (SELECT a.AsId, p.P1, a.AsId AS P2, a.AsId AS P3, a.AsId AS P4, a.AsId AS P5, a.AsId AS P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T1 p ON a.ParentAsId = p.AsId),
T3 AS (SELECT a.AsId, p.P1, p.P2, a.AsId AS P3, a.AsId AS P4, a.AsId AS P5, a.AsId AS P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T2 p ON a.ParentAsId = p.AsId),
T4 AS (SELECT a.AsId, p.P1, p.P2, p.P3, a.AsId AS P4, a.AsId AS P5, a.AsId AS P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T3 p ON a.ParentAsId = p.AsId),
T5 AS (SELECT a.AsId, p.P1, p.P2, p.P3, p.P4, a.AsId AS P5, a.AsId AS P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T4 p ON a.ParentAsId = p.AsId),
T6 AS (SELECT a.AsId, p.P1, p.P2, p.P3, p.P4, p.P5, a.AsId AS P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T5 p ON a.ParentAsId = p.AsId),
T7 AS (SELECT a.AsId, p.P1, p.P2, p.P3, p.P4, p.P5, p.P6, a.AsId AS P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T6 p ON a.ParentAsId = p.AsId),
T8 AS (SELECT a.AsId, p.P1, p.P2, p.P3, p.P4, p.P5, p.P6, p.P7, a.AsId AS P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T7 p ON a.ParentAsId = p.AsId),
T9 AS (SELECT a.AsId, p.P1, p.P2, p.P3, p.P4, p.P5, p.P6, p.P7, p.P8, a.AsId AS P9, a.AsId AS P10 FROM Asort a JOIN T8 p ON a.ParentAsId = p.AsId),
T10 AS (SELECT a.AsId, p.P1, p.P2, p.P3, p.P4, p.P5, p.P6, p.P7, p.P8, p.P9, a.AsId AS P10 FROM Asort a JOIN T9 p ON a.ParentAsId = p.AsId)
