/*
 * Lists the report views, each with a numeric id, a menu caption and an icon path. A caption
 * containing a slash holds a main menu caption and a sub caption, so 'Stan sklepów/Kafelki' splits
 * into 'Stan sklepów' and 'Kafelki'. findById maps ids read from URLs or settings back to entries
 * and falls back to Dummy.
 */
package eu.galnolix.pcraporty.ui;

public enum TUiView {
  StanSklepowKafelki( 1, "Stan sklepów/Kafelki", TPCRaportyUI.IMG_KPIREPORT )
  , StanSklepowWykres( 2, "Stan sklepów/Wykres", TPCRaportyUI.IMG_KPIREPORT )
  , ZbiorczeZestawienieSprzedazy( 3, "Zbiorcze zestawienie sprzedaży", TPCRaportyUI.IMG_STDREPORT )
  , Administracja( 7, "Administracja", "" )
  , RealizacjaMarzyObrotu( 8, "Realizacja marży i obrotu/Raport", TPCRaportyUI.IMG_ROMREPORT )
  , PlanMarzyObrotu( 10, "Realizacja marży i obrotu/Plan", TPCRaportyUI.IMG_ROMREPORT )
  , DowolnySqlMenu( 11, "", TPCRaportyUI.IMG_KPIREPORT )
  , DowolnySqlSkrot( 12, "Dowolny SQL", TPCRaportyUI.IMG_KPIREPORT )
  , ZestawienieDokumentow( 15, "Zestawienie dokumentów", TPCRaportyUI.IMG_STDREPORT )
  , ZakupyWgAsortymentow( 17, "Zakupy wg asortymentów", TPCRaportyUI.IMG_STDREPORT )
  , SprzedazWgSklepow( 18, "Sprzedaż wg sklepów", TPCRaportyUI.IMG_STDREPORT )
  , ZakupyPromocyjne( 19, "Zakupy promocyjne", TPCRaportyUI.IMG_STDREPORT )
  , HistoriaTowaru( 20, "Historia towaru", TPCRaportyUI.IMG_STDREPORT )
  , SprzedazWgAsortymentow( 21, "Sprzedaż wg asortymentów i marek własnych", TPCRaportyUI.IMG_STDREPORT )
  , SprzedazPromocyjna( 22, "Sprzedaż promocyjna", TPCRaportyUI.IMG_STDREPORT )
  , RaportKoszykowy( 23, "Raport koszykowy wg sklepu", TPCRaportyUI.IMG_STDREPORT )
  , AnalizatorSprzedazyZakupu( 24, "Analiza sprzedaży i zakupów", TPCRaportyUI.IMG_DWREPORT )
  , AnalizatorStanow( 25, "Analiza stanów", TPCRaportyUI.IMG_DWREPORT )
  , KontraktHzc( 26, "Kontrakt typu HZC", TPCRaportyUI.IMG_STDREPORT )
  , RaportKoszykowyZbiorczy( 27, "Raport koszykowy wg dni", TPCRaportyUI.IMG_STDREPORT )
  , AnalizatorDwochOkresow( 28, "Porównanie dwóch okresów", TPCRaportyUI.IMG_DWREPORT )
  , KontraktZak( 29, "Kontrakt zakupowy", TPCRaportyUI.IMG_STDREPORT )
  , SprzedazOgMies( 30, "Sieć Przykładowa - sprzedaż w miesiącu", TPCRaportyUI.IMG_STDREPORT )
  , RaportKoszykowyPCM7( 31, "Raport koszykowy wg magazynu", TPCRaportyUI.IMG_STDREPORT )
  , Dummy( 100, "", "" )
  ;
  /**
   * The ids are distinct, which lets findById return a single match; gaps such as 4 to 6 map to
   * Dummy.
   */
  private int id;
  private String menuCaption;
  private String iconResourceName;

  TUiView( int id, String menuCaption, String iconResouceName ) {
    this.id = id;
    this.menuCaption = menuCaption;
    this.iconResourceName = iconResouceName;
  }

  public int getId() { return id; }

  /**
   * Returns the second part of a slashed caption, or the whole caption when it has no slash;
   * 'Realizacja marży i obrotu/Plan' gives 'Plan'.
   */
  public String getSubCaption() {
    if (!menuCaption.contains( "/" )) return menuCaption;
    String [] splitted = menuCaption.split( "/" );
    return splitted[1];
  }
  
  /**
   * Returns the part before the slash, or the whole caption when it has none; both Realizacja
   * entries give 'Realizacja marży i obrotu', which groups them under one main caption.
   */
  public String getMainCaption() {
    if (!menuCaption.contains( "/" )) return menuCaption;
    String [] splitted = menuCaption.split( "/" );
    return splitted[0];
  }

  public String getIconResourceName() {
    return iconResourceName;
  }
  
  /**
   * Linear search over values() that never returns null: an unknown id such as 4 yields Dummy, and
   * findById(100) yields Dummy as well.
   */
  public static TUiView findById(int id){
    TUiView[] v = values();
    for(int i = 0; i < v.length; i++){
      if(v[i].getId() == id) return v[i];
    }
    return Dummy;
  }

}
