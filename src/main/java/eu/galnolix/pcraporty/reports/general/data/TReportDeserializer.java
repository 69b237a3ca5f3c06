/*
 * Rebuilds objects from Java serialized bytes while mapping the class names listed as keys of
 * oldNameToNew onto the classes they point to. deserialize wraps the bytes in a
 * TReportObjectInputStream. Its readClassDescriptor replaces the descriptor of each listed name
 * with the descriptor of the mapped class, so the object graph is built from the mapped classes.
 * Names not in the map are resolved as written in the stream.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.pcraporty.reports.datawarehouse.data.TDateFilterData;
import eu.galnolix.pcraporty.reports.datawarehouse.data.TStandardFilterData;
import eu.galnolix.pcraporty.reports.datawarehouse.data.TextFilterData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpParam;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrEngine;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortParam;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TPrzedzialPos;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TMapBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;

public class TReportDeserializer {

    /**
     * Keys are binary class names as written in the stream, with $ separating nested classes, as
     * in TZbZestSpParam$UkladKolumn. Several keys can map to one class: both TArticleHistoryParam
     * names map to THistoriaTowaruParam. A class whose name is absent from the map must be
     * loadable under its written name.
     */
    public final static Map<String, Class<?>> oldNameToNew = new TMapBuilder()
            .setParam("eu.galnolix.pcraporty.engine.TAbstractRaportParam",
                    TAbstractRaportParam.class)
            .setParam("eu.galnolix.pcraporty.engine.TZbZestSpParam$UkladKolumn",
                    TZbZestSpParam.UkladKolumn.class)
            .setParam("eu.galnolix.pcraporty.engine.TZbZestSpParam$RaportZa",
                    RaportZa.class)
            .setParam("eu.galnolix.pcraporty.data.model.TPrzedzialPos",
                    TPrzedzialPos.class)
            .setParam("eu.galnolix.pcraporty.data.model.articlehistory.TArticleHistoryParam",
                    THistoriaTowaruParam.class)
            .setParam("eu.galnolix.pcraporty.reports.articlehistory.data.TArticleHistoryParam",
                    THistoriaTowaruParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.basketreport.TBasketReportParam",
                    TKoszykiParam.class)
            .setParam("eu.galnolix.pcraporty.reports.basketreport.data.TBasketReportParam",
                    TKoszykiParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.purchasemakro.TPurchaseMakroParam",
                    TZakupyWgAsortParam.class)
            .setParam("eu.galnolix.pcraporty.reports.purchasemakro.data.TPurchaseMakroParam",
                    TZakupyWgAsortParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.purchasepromotion.TPurchasePromotionParam",
                    TPromocjeZakParam.class)
            .setParam("eu.galnolix.pcraporty.reports.purchasepromotion.data.TPurchasePromotionParam",
                    TPromocjeZakParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.saleformarket.TSaleForMarketParam",
                    TSprzedWgAsortParam.class)
            .setParam("eu.galnolix.pcraporty.reports.saleformarket.data.TSaleForMarketParam",
                    TSprzedWgAsortParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.summarydoc.TSummaryDocParam",
                    TZestDokParam.class)
            .setParam("eu.galnolix.pcraporty.reports.summarydoc.data.TSummaryDocParam",
                    TZestDokParam.class)
            .setParam("eu.galnolix.pcraporty.engine.TZbZestSpParam",
                    TZbZestSpParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.salepromotion.TSalePromotionParam",
                    TPromocjeSpParam.class)
            .setParam("eu.galnolix.pcraporty.reports.salepromotion.data.TSalePromotionParam",
                    TPromocjeSpParam.class)
            .setParam("eu.galnolix.pcraporty.engine.TRapMarObrEngine$TRapMarObrParam",
                    TRapMarObrEngine.TRomEngineInputParam.class)
            .setParam("eu.galnolix.pcraporty.data.model.TGrupaSklepowTileSettings",
                    TGrupaSklepowTileSettings.class)
            .setParam("eu.galnolix.pcraporty.data.model.TKasjerTileSettings",
                    TKasjerTileSettings.class)
            .setParam("eu.galnolix.pcraporty.data.model.TSklepTileSettings",
                    TSklepTileSettings.class)
            .setParam("eu.galnolix.pcraporty.data.model.TFreeSQLReportData",
                    TFreeSQLReportData.class)
            .setParam("eu.galnolix.pcraporty.ui.views.datawarehouse.TStandardFilterData",
                    TStandardFilterData.class)
            .setParam("eu.galnolix.pcraporty.ui.views.datawarehouse.TextFilterData",
                    TextFilterData.class)
            .setParam("eu.galnolix.pcraporty.reports.dwstate.data.TDateFilterData",
                    TDateFilterData.class)
            .setParam("eu.galnolix.pcraporty.reports.analizacp.data.TAnalizaCPParam",
                    TKontraktHzcParam.class)
            .build();

    /**
     * Returns the first object read from the bytes, or null on any exception. That includes a null
     * array, truncated data, an unknown class or an incompatible field layout. Callers get no
     * cause and must check for null.
     */
    public static Object deserialize(byte[] serializedObject) {
        try {
            return new TReportObjectInputStream(new ByteArrayInputStream(serializedObject)).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static class TReportObjectInputStream extends ObjectInputStream {

        public TReportObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Called for every class descriptor the stream reads. The replacement comes from
         * ObjectStreamClass.lookup on the mapped class, so it carries that class's
         * serialVersionUID and field list. The stream then parses the field values that follow
         * using that replacement, so the mapped class needs serializable fields matching what was
         * written under the old name. lookup returns null for a class that is not Serializable.
         */
        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            ObjectStreamClass description = super.readClassDescriptor();
            String descriptionName = description.getName();
            if (oldNameToNew.keySet().contains(descriptionName)) {
                return ObjectStreamClass.lookup(oldNameToNew.get(descriptionName));
            }
            return description;
        }
    }
}
