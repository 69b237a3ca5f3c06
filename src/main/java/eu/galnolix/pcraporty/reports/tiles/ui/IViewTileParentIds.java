package eu.galnolix.pcraporty.reports.tiles.ui;

//uzyte przy budowaniu kafelkow ( grupaSklepow/sklep/magazyn)
public interface IViewTileParentIds {

	//nie moga byc uzyte przez zadne ui 
	public static final short GRUPY_SKLEPOW = -1000;
	/**
	 * These fit in a short, like the short parentViewId fields and keys that carry them.
	 */
	public static final short SKLEPY = -999;
	public static final short MAGAZYNY = -998;
}
