/*
 * A Vaadin calendar whose events all live in one private BasicEventProvider, installed in the
 * constructor. addEvents, removeAllEvents and getAllEvents all work on that single provider. It
 * also keeps an optional start and end limit. setRange only stores the limits, and checkDates is
 * the only place that tests them. disableAllHandlers clears the calendar's default interaction
 * handlers, so the user cannot move, resize or navigate events through the component.
 */
package eu.galnolix.ui;

import com.vaadin.ui.Calendar;
import com.vaadin.ui.components.calendar.CalendarComponentEvents;
import com.vaadin.ui.components.calendar.event.BasicEventProvider;
import com.vaadin.ui.components.calendar.event.CalendarEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Calendar with its own list of events and an allowed range of dates.
 */
public class TCalendar extends Calendar {
    private static final long serialVersionUID = 1L;
    /**
     * The single event source for this calendar; it is created with the field so that the
     * constructor can register it at once.
     */
    private final BasicEventProvider provider = new BasicEventProvider();
    private Date startOfRange;
    private Date endOfRange;

    public TCalendar() {
        setEventProvider(provider);
    }

    /** Removes the default handlers (moving, resizing, navigation, selection, clicks). */
    public void disableAllHandlers() {
        // Each null is cast because setHandler is overloaded per handler type, and a bare null
        // would be an ambiguous call.
        setHandler((CalendarComponentEvents.EventClickHandler) null);
        setHandler((CalendarComponentEvents.EventMoveHandler) null);
        setHandler((CalendarComponentEvents.EventResizeHandler) null);
        setHandler((CalendarComponentEvents.RangeSelectHandler) null);
        setHandler((CalendarComponentEvents.DateClickHandler) null);
        setHandler((CalendarComponentEvents.WeekClickHandler) null);
        setHandler((CalendarComponentEvents.BackwardHandler) null);
        setHandler((CalendarComponentEvents.ForwardHandler) null);
    }

    public void setRange(Date start, Date end) {
        startOfRange = start;
        endOfRange = end;
    }

    public Date getStartOfRange() {
        return startOfRange;
    }

    public Date getEndOfRange() {
        return endOfRange;
    }

    /** True when both dates lie in the range (a missing range limit allows any date). */
    public boolean checkDates(Date start, Date end) {
        // A null date is always rejected, even when neither limit is set.
        if (start == null || end == null)
            return false;
        if (startOfRange != null && start.before(startOfRange))
            return false;
        // The end may equal the range end. With a range of 1 to 31 March, start 5 March and end 31
        // March pass, while a start of 28 February fails at the line above.
        return endOfRange == null || !end.after(endOfRange);
    }

    public void addEvents(List<CalendarEvent> events) {
        for (CalendarEvent e : events)
            provider.addEvent(e);
        // Marks the component as changed so that Vaadin sends the updated event list to the
        // browser.
        markAsDirty();
    }

    public void removeAllEvents() {
        // The loop runs over a copy, so removing events from the provider cannot disturb the list
        // being iterated.
        for (CalendarEvent e : new ArrayList<CalendarEvent>(getAllEvents()))
            provider.removeEvent(e);
        markAsDirty();
    }

    public List<CalendarEvent> getAllEvents() {
        // A time window wide enough to take in events at any practical date, so the provider
        // returns everything it holds.
        return provider.getEvents(new Date(Long.MIN_VALUE / 2), new Date(Long.MAX_VALUE / 2));
    }
}
