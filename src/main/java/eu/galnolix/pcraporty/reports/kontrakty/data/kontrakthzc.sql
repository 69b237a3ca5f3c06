-- Kontrakt HZC (SQL Server): zakupy i sprzedaz towarow kontraktu przed, w czasie i po okresie kontraktu oraz stany
-- na poczatek i koniec okresu, wg towaru, sklepu i dostawcy, z hurtowni (DWSprzedazZakupView, DWStan).
-- Parametry (tekst): 1 RaportId, 2 CpId (dokument cennika producenta), 3/4 dni przed/po okresie, 5/6 data od/do ('yyyymmdd'),
-- 7 lista TowId, 8 lista SklepId, 9 lista dostawcow, 10/11 typy dokumentow zakupu/sprzedazy, 12 tylko dostawcy z cennika (1/0).
-- Zmiana = zmiana procentowa okresu kontraktu wobec okresu przed, ZmianaPo = okresu po wobec okresu kontraktu.
DECLARE @od datetime = CONVERT(datetime, ?5, 112);
DECLARE @do datetime = CONVERT(datetime, ?6, 112);
DECLARE @przedId numeric(9,0) = CONVERT(varchar(8), DATEADD(day, -?3, @od), 112);
DECLARE @odId numeric(9,0) = CONVERT(varchar(8), @od, 112);
DECLARE @doId numeric(9,0) = CONVERT(varchar(8), @do, 112);
DECLARE @poId numeric(9,0) = CONVERT(varchar(8), DATEADD(day, ?4, @do), 112);

INSERT INTO RapKontraktHzcPoz (RaportId,
    TowId, SklepId, DostId, ZakupNetto, ZakupNettoPrzed, ZakupNettoPo, ZakupNettoZmiana, ZakupNettoZmianaPo, ZakupBrutto,
    ZakupBruttoPrzed, ZakupBruttoPo, ZakupBruttoZmiana, ZakupBruttoZmianaPo, ZakupIlosc, ZakupIloscPrzed, ZakupIloscPo,
    ZakupIloscZmiana, ZakupIloscZmianaPo, SprzedNetto, SprzedNettoPrzed, SprzedNettoPo, SprzedNettoZmiana, SprzedNettoZmianaPo,
    SprzedBrutto, SprzedBruttoPrzed, SprzedBruttoPo, SprzedBruttoZmiana, SprzedBruttoZmianaPo, SprzedIlosc, SprzedIloscPrzed,
    SprzedIloscPo, SprzedIloscZmiana, SprzedIloscZmianaPo, StanIlosc, StanIloscPrzed, StanIloscZmiana, StanSprzedBrutto,
    StanSprzedBruttoPrzed, StanSprzedBruttoZmiana, StanSprzedNetto, StanSprzedNettoPrzed, StanSprzedNettoZmiana, StanZakupNetto,
    StanZakupNettoPrzed, StanZakupNettoZmiana, StanZakupBrutto, StanZakupBruttoPrzed, StanZakupBruttoZmiana)
SELECT ?1,
    a.TowId, a.SklepId, a.DostId, a.ZakupNetto, a.ZakupNettoPrzed, a.ZakupNettoPo,
    100 * (a.ZakupNetto - a.ZakupNettoPrzed) / NULLIF(a.ZakupNettoPrzed, 0),
    100 * (a.ZakupNettoPo - a.ZakupNetto) / NULLIF(a.ZakupNetto, 0), a.ZakupBrutto, a.ZakupBruttoPrzed, a.ZakupBruttoPo,
    100 * (a.ZakupBrutto - a.ZakupBruttoPrzed) / NULLIF(a.ZakupBruttoPrzed, 0),
    100 * (a.ZakupBruttoPo - a.ZakupBrutto) / NULLIF(a.ZakupBrutto, 0), a.ZakupIlosc, a.ZakupIloscPrzed, a.ZakupIloscPo,
    100 * (a.ZakupIlosc - a.ZakupIloscPrzed) / NULLIF(a.ZakupIloscPrzed, 0),
    100 * (a.ZakupIloscPo - a.ZakupIlosc) / NULLIF(a.ZakupIlosc, 0), a.SprzedNetto, a.SprzedNettoPrzed, a.SprzedNettoPo,
    100 * (a.SprzedNetto - a.SprzedNettoPrzed) / NULLIF(a.SprzedNettoPrzed, 0),
    100 * (a.SprzedNettoPo - a.SprzedNetto) / NULLIF(a.SprzedNetto, 0), a.SprzedBrutto, a.SprzedBruttoPrzed, a.SprzedBruttoPo,
    100 * (a.SprzedBrutto - a.SprzedBruttoPrzed) / NULLIF(a.SprzedBruttoPrzed, 0),
    100 * (a.SprzedBruttoPo - a.SprzedBrutto) / NULLIF(a.SprzedBrutto, 0), a.SprzedIlosc, a.SprzedIloscPrzed, a.SprzedIloscPo,
    100 * (a.SprzedIlosc - a.SprzedIloscPrzed) / NULLIF(a.SprzedIloscPrzed, 0),
    100 * (a.SprzedIloscPo - a.SprzedIlosc) / NULLIF(a.SprzedIlosc, 0), sk.StanIlosc, sp.StanIlosc,
    100 * (sk.StanIlosc - sp.StanIlosc) / NULLIF(sp.StanIlosc, 0), sk.StanSprzedBrutto, sp.StanSprzedBrutto,
    100 * (sk.StanSprzedBrutto - sp.StanSprzedBrutto) / NULLIF(sp.StanSprzedBrutto, 0), sk.StanSprzedNetto, sp.StanSprzedNetto,
    100 * (sk.StanSprzedNetto - sp.StanSprzedNetto) / NULLIF(sp.StanSprzedNetto, 0), sk.StanZakupNetto, sp.StanZakupNetto,
    100 * (sk.StanZakupNetto - sp.StanZakupNetto) / NULLIF(sp.StanZakupNetto, 0), sk.StanZakupBrutto, sp.StanZakupBrutto,
    100 * (sk.StanZakupBrutto - sp.StanZakupBrutto) / NULLIF(sp.StanZakupBrutto, 0)
FROM (
    SELECT x.TowId, x.SklepId, x.DostId,
        SUM(CASE WHEN x.k = 0 AND x.zak = 1 THEN x.ZakupNetto ELSE 0 END) AS ZakupNetto,
        SUM(CASE WHEN x.k = -1 AND x.zak = 1 THEN x.ZakupNetto ELSE 0 END) AS ZakupNettoPrzed,
        SUM(CASE WHEN x.k = 1 AND x.zak = 1 THEN x.ZakupNetto ELSE 0 END) AS ZakupNettoPo,
        SUM(CASE WHEN x.k = 0 AND x.zak = 1 THEN x.ZakupBrutto ELSE 0 END) AS ZakupBrutto,
        SUM(CASE WHEN x.k = -1 AND x.zak = 1 THEN x.ZakupBrutto ELSE 0 END) AS ZakupBruttoPrzed,
        SUM(CASE WHEN x.k = 1 AND x.zak = 1 THEN x.ZakupBrutto ELSE 0 END) AS ZakupBruttoPo,
        SUM(CASE WHEN x.k = 0 AND x.zak = 1 THEN x.ZakupIlosc ELSE 0 END) AS ZakupIlosc,
        SUM(CASE WHEN x.k = -1 AND x.zak = 1 THEN x.ZakupIlosc ELSE 0 END) AS ZakupIloscPrzed,
        SUM(CASE WHEN x.k = 1 AND x.zak = 1 THEN x.ZakupIlosc ELSE 0 END) AS ZakupIloscPo,
        SUM(CASE WHEN x.k = 0 AND x.spr = 1 THEN x.SprzedNetto ELSE 0 END) AS SprzedNetto,
        SUM(CASE WHEN x.k = -1 AND x.spr = 1 THEN x.SprzedNetto ELSE 0 END) AS SprzedNettoPrzed,
        SUM(CASE WHEN x.k = 1 AND x.spr = 1 THEN x.SprzedNetto ELSE 0 END) AS SprzedNettoPo,
        SUM(CASE WHEN x.k = 0 AND x.spr = 1 THEN x.SprzedBrutto ELSE 0 END) AS SprzedBrutto,
        SUM(CASE WHEN x.k = -1 AND x.spr = 1 THEN x.SprzedBrutto ELSE 0 END) AS SprzedBruttoPrzed,
        SUM(CASE WHEN x.k = 1 AND x.spr = 1 THEN x.SprzedBrutto ELSE 0 END) AS SprzedBruttoPo,
        SUM(CASE WHEN x.k = 0 AND x.spr = 1 THEN x.SprzedIlosc ELSE 0 END) AS SprzedIlosc,
        SUM(CASE WHEN x.k = -1 AND x.spr = 1 THEN x.SprzedIlosc ELSE 0 END) AS SprzedIloscPrzed,
        SUM(CASE WHEN x.k = 1 AND x.spr = 1 THEN x.SprzedIlosc ELSE 0 END) AS SprzedIloscPo
    FROM (
        SELECT v.*, CASE WHEN v.DataId < @odId THEN -1 WHEN v.DataId <= @doId THEN 0 ELSE 1 END AS k,
            CASE WHEN v.TypDokId IN (?10) THEN 1 ELSE 0 END AS zak, CASE WHEN v.TypDokId IN (?11) THEN 1 ELSE 0 END AS spr
        FROM DWSprzedazZakupView v
        WHERE v.DataId BETWEEN @przedId AND @poId AND v.TowId IN (?7) AND v.SklepId IN (?8)
          AND v.TowId IN (SELECT pd.TowId FROM PozDok pd WHERE pd.DokId = ?2)
          AND (?12 = 0 OR v.DostId IN (?9))
    ) x
    GROUP BY x.TowId, x.SklepId, x.DostId
) a
OUTER APPLY (SELECT TOP 1 s.StanIlosc, s.StanSprzedBrutto, s.StanSprzedNetto, s.StanZakupNetto, s.StanZakupBrutto FROM DWStan s
             WHERE s.TowId = a.TowId AND s.SklepId = a.SklepId AND s.DataId <= @odId ORDER BY s.DataId DESC) sp
OUTER APPLY (SELECT TOP 1 s.StanIlosc, s.StanSprzedBrutto, s.StanSprzedNetto, s.StanZakupNetto, s.StanZakupBrutto FROM DWStan s
             WHERE s.TowId = a.TowId AND s.SklepId = a.SklepId AND s.DataId <= @doId ORDER BY s.DataId DESC) sk;
