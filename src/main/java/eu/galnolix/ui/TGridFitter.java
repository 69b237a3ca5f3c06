package eu.galnolix.ui;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits the number of grid columns to the width of the browser window.
 */
public class TGridFitter {
    private static final TGridFitter INSTANCE = new TGridFitter();

    public static TGridFitter getInstance() {
        return INSTANCE;
    }

    /** How many items of itemWidth pixels fit in width (at least one). */
    public int countAppriopriateColNumber(int width, float itemWidth) {
        if (itemWidth <= 0)
            return 4;
        return Math.max(1, (int) (width / (itemWidth + 12)));
    }

    /** Rearranges the grid's components for the new width. */
    public void fitGrid(GridLayout grid, float width) {
        if (grid == null || grid.getComponentCount() == 0)
            return;
        List<Component> cs = new ArrayList<Component>();
        for (Component c : grid)
            cs.add(c);
        int cols = countAppriopriateColNumber((int) width, cs.get(0).getWidth());
        grid.removeAllComponents();
        grid.setColumns(cols);
        grid.setRows(Math.max(1, (cs.size() + cols - 1) / cols));
        for (Component c : cs)
            grid.addComponent(c);
    }
}
