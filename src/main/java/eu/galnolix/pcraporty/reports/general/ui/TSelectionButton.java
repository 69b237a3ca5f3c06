/*
 * A link-styled button that opens a selectable module's window when clicked and shows the module's
 * current selection description as its caption. setModule installs a result handler on the module.
 * On accept or cancel, the button first refreshes its caption and then forwards the event to its
 * own optional handler.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.ui.Button;

import eu.galnolix.ui.ISelectableModule;

public class TSelectionButton extends Button
{

    private static final long serialVersionUID = 1L;
    protected ISelectableModule selectable;
    /**
     * An optional outer listener that is told after the caption has been updated.
     */
    ISelectableModule.ISelectionResultHandler selectionResultHandler;

    @SuppressWarnings("serial")
    public TSelectionButton()
    {
        setStyleName("link");
        addClickListener(new Button.ClickListener()
        {

            public void buttonClick(ClickEvent event)
            {
                handleButtonClick();
            }
        });
    }

    public TSelectionButton(ISelectableModule module)
    {
        this();
        setModule(module);
    }

    /**
     * A null module leaves the button inert: clicks do nothing and refresh keeps the current
     * caption.
     */
    public void setModule(ISelectableModule module)
    {
        selectable = module;
        if (selectable != null)
        {
            selectable.setSelectionResultHandler(new ISelectableModule.ISelectionResultHandler()
            {

                public void handleSelectionAccept(ISelectableModule m)
                {
                    acceptSelection();
                }

                public void handleSelectionCancel(ISelectableModule m)
                {
                    cancelSelection();
                }
            });
        }
        refresh();
    }

    protected void handleButtonClick()
    {
        if (selectable != null)
        {
            selectable.showInModalWindow();
        }
    }

    /**
     * The caption is refreshed before the outer handler runs, so it already reflects the restored
     * selection.
     */
    protected void cancelSelection()
    {
        refresh();
        if (selectionResultHandler != null)
        {
            selectionResultHandler.handleSelectionCancel(selectable);
        }
    }

    protected void acceptSelection()
    {
        // Refreshing first means the outer handler sees a caption that matches the accepted
        // selection.
        refresh();
        if (selectionResultHandler != null)
        {
            selectionResultHandler.handleSelectionAccept(selectable);
        }
    }

    public void refresh()
    {
        if (selectable != null)
        {
            setCaption(selectable.getCurrentSelectionDescription());
        }
    }

    public void setSelectionResultHandler(ISelectableModule.ISelectionResultHandler handler)
    {
        selectionResultHandler = handler;
    }
}
