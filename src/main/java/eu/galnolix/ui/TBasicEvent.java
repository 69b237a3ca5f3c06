/*
 * A Vaadin calendar event created at a single date with an empty caption and description. The
 * caption, the description and a typed data object are then set through chainable setters that
 * each return the same event, for example new
 * TBasicEvent<T>(d).setDataBuild(x).setCaptionBuild(c). getData returns the object later.
 */
package eu.galnolix.ui;

import com.vaadin.ui.components.calendar.event.BasicEvent;

import java.util.Date;

/**
 * A one-day calendar event carrying a data object.
 */
public class TBasicEvent<T> extends BasicEvent {
    private static final long serialVersionUID = 1L;
    private T data;

    public TBasicEvent(Date date) {
        super("", "", date);
    }

    public T getData() {
        return data;
    }

    public TBasicEvent<T> setDataBuild(T data) {
        this.data = data;
        return this;
    }

    public TBasicEvent<T> setCaptionBuild(String caption) {
        setCaption(caption);
        return this;
    }

    public TBasicEvent<T> setDescriptionBuild(String description) {
        setDescription(description);
        return this;
    }
}
