/*
 * Loads a user's saved tile settings for one view and parent. It falls back to the supplied object
 * when there is no row, no stored settings, or deserialization returns null.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

public class TileSettingsReader {

    public static <T extends TAbstractTileSettings> T readTileSettings(T settingsObject, short parentId, short viewType) {

        T readedSettings = null;

        // viewType fills the key's typWidoku slot, and the user id comes from the current
        // application's user info.
        TRaportKafUst raportUst = (TRaportKafUst) getApp().getDb().getEntity(TRaportKafUst.class,
                new TRaportKafUstPK(Long.valueOf(getApp().getUserInfo().getUserId()), Short.valueOf(viewType), Short.valueOf(parentId)));

        if (raportUst != null && raportUst.getTileSettings() != null) {
            readedSettings = (T) TObjectUtil.deserialize(raportUst.getTileSettings());
        }

        return readedSettings != null ? readedSettings : settingsObject;
    }

    public static TApplication getApp() {
        return (TApplication) TApplication.getCurrent();
    }

}
