package eu.galnolix.pcraporty.admin.ui;

public interface IAdminSubview  {
	
	/**
	 * TAdminViewer checks this before switching views and calls save only when the user confirms.
	 */
	boolean isModified();
	
	void save();
	
	String getAdminSubviewDescr();
	
	/**
	 * Zwraca informacje odnośnie tego czy ukazać komunikat o opuszczeniu modułu.
	 * Jeśli ta metoda zwraca wartość null to ukaże się domyślny komunikat.
	 */
	String getExitConditionalQuestion();
	
	/**
	 * Called once on a new instance, before refreshUI.
	 */
	void createUI();
	
	void refreshUI();
	
}
