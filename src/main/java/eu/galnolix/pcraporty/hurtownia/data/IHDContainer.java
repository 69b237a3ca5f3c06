/*
 * Declares a Vaadin container, indexed and sortable, that is filled from SQL. Loading, filtering
 * and sorting each take a UI action runner and may throw InterruptedException. The current detail
 * and summary result sets stay readable until closeConnection.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import com.vaadin.data.Container;

import eu.galnolix.jpadb.IContainer;
import eu.galnolix.ui.IUIActionRunner;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public interface IHDContainer extends IContainer, Container.Indexed, Container.Sortable{
	
	public void loadData(IUIActionRunner taskRunner,IHDInputParams param, Long uzId)
			throws InterruptedException;
	public void filter(IUIActionRunner taskRunner,Collection<IHDInputParams.IHDFilter> filterByPropertyId) throws InterruptedException;
	public void sort(IUIActionRunner taskRunner,IHDInputParams.IHDSorter sorter) throws InterruptedException;
	public IHDItem getFooterItem();
	
	public void closeConnection();
	
	public ResultSet getCurrentResultSet();
	public ResultSet getCurrentSumarryResulSet();
	
	public Object getValueFromResulSet(ResultSet rs, String propId, boolean reset) throws SQLException;
}
