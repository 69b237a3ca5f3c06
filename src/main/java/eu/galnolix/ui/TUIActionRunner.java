/*
 * Shows a modal, non-closable window with a label, a progress bar and, when interruptible, a stop
 * button, then runs the action code on a daemon thread so that the request can return and the
 * window appears. While the thread runs, the page polls every 500 ms, so progress changes queued
 * through UI.access reach the browser. When the action ends, one UI.access block removes the
 * window, restores the previous poll interval and then shows the stop message, shows the error or
 * runs the refresh code. The setters must be called before execute, because execute reads the
 * fields when it builds the window and the worker reads them again.
 */
package eu.galnolix.ui;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Runs the action code in a thread while a modal window shows progress; afterwards the refresh
 * code runs with the UI locked, and an error is shown to the user. Polling keeps the page updated.
 */
public class TUIActionRunner implements IUIActionRunner {
    private static final long serialVersionUID = 1L;
    /**
     * Poll interval in milliseconds used only while the window is open; it sets how often queued
     * progress updates can reach the browser.
     */
    private static final int POLL_MS = 500;

    private IUIActionCode actionCode;
    private IUIActionCode refreshUICode;
    private String message = "Proszę czekać...";
    private boolean indeterminate = false;
    private boolean interruptible = true;
    /**
     * Volatile because the stop button's listener writes it on a request thread while the action
     * code reads it through isInterrupted on the worker thread; the action stops only if its own
     * code checks this flag.
     */
    private volatile boolean interrupted = false;
    /**
     * Created anew by each execute call and null before the first one.
     */
    private ProgressBar progress;
    private IUIActionCode stopCode;
    private String stoppedMessage;
    private boolean lockSession = false;

    public TUIActionRunner() {
    }

    public TUIActionRunner(String message, IUIActionCode code) {
        this.message = message;
        this.actionCode = code;
    }

    @Override
    public void setActionCode(IUIActionCode code) {
        actionCode = code;
    }

    @Override
    public void setRefreshUICode(IUIActionCode code) {
        refreshUICode = code;
    }

    @Override
    public void setInitialProgressMssg(String message) {
        this.message = message;
    }

    @Override
    public void setProgressIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public void setIndicatorValue(final float value) {
        // Copies the field into a local so that the queued Runnable updates this bar even if a
        // later execute replaces the field; calls made before execute, or after the window is
        // removed and the bar has no UI, are silently ignored.
        final ProgressBar p = progress;
        if (p != null && p.getUI() != null)
            p.getUI().access(new Runnable() {
                @Override
                public void run() {
                    p.setValue(value);
                }
            });
    }

    @Override
    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    /** Code run when the user stops the action, and the message shown afterwards. */
    public void setStopCode(IUIActionCode stopCode, String stoppedMessage) {
        this.stopCode = stopCode;
        this.stoppedMessage = stoppedMessage;
        // A stop button appears only when stop code is given, so passing null hides it; a later
        // setInterruptible call overrides this, because whichever setter runs last wins.
        this.interruptible = stopCode != null;
    }

    /** The action code runs holding the session's lock (for code that changes components). */
    public void setLockSession(boolean lockSession) {
        this.lockSession = lockSession;
    }

    public void run() {
        execute();
    }

    @Override
    public void execute() {
        // Must run on a request thread; the worker thread has no current UI until it sets one from
        // this captured reference.
        final UI ui = UI.getCurrent();
        final Window w = new Window();
        w.setModal(true);
        w.setClosable(false);
        w.setResizable(false);
        progress = new ProgressBar();
        progress.setIndeterminate(indeterminate);
        progress.setWidth("300px");
        VerticalLayout vl = new VerticalLayout(new Label(message), progress);
        vl.setMargin(true);
        vl.setSpacing(true);
        // Uses the interruptible value at the moment execute runs, not at the time of the click.
        if (interruptible)
            vl.addComponent(new Button("Przerwij", new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Disabling the button keeps the stop code from running twice; an exception
                    // from the stop code is only logged, and the action thread keeps running until
                    // it sees the flag.
                    interrupted = true;
                    event.getButton().setEnabled(false);
                    if (stopCode != null)
                        try {
                            stopCode.runCode(TUIActionRunner.this);
                        } catch (Exception e) {
                            TApplication.putOnLogIfLoggingMode(e);
                        }
                }
            }));
        w.setContent(vl);
        w.center();
        ui.addWindow(w);
        // Saved so that the finishing block can restore the poll interval the page had before,
        // instead of leaving it at 500 ms.
        final int oldPoll = ui.getPollInterval();
        ui.setPollInterval(POLL_MS);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sets the thread-local UI and session so that action code calling UI.getCurrent
                // or VaadinSession.getCurrent works on this thread.
                UI.setCurrent(ui);
                VaadinSession.setCurrent(ui.getSession());
                Exception error = null;
                try {
                    if (actionCode != null) {
                        // The lock is held for the whole action and released in finally even when
                        // the action throws; while it is held, other requests of this session must
                        // wait for it.
                        if (lockSession)
                            ui.getSession().lock();
                        try {
                            actionCode.runCode(TUIActionRunner.this);
                        } finally {
                            if (lockSession)
                                ui.getSession().unlock();
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                // Effectively final copy so that the anonymous Runnable below can read the
                // outcome.
                final Exception fError = error;
                ui.access(new Runnable() {
                    @Override
                    public void run() {
                        ui.removeWindow(w);
                        ui.setPollInterval(oldPoll);
                        try {
                            // Priority: a stop message wins over an error, and the refresh code
                            // runs only when no error occurred; for example, if the action is
                            // interrupted, no stop message is set and the action returns normally,
                            // the refresh still runs, and an InterruptedException is never shown.
                            if (interrupted && stoppedMessage != null)
                                TApplication.getApp().showInfo(stoppedMessage);
                            else if (fError != null) {
                                if (!(fError instanceof InterruptedException))
                                    TApplication.getApp().showError(fError);
                            } else if (refreshUICode != null)
                                refreshUICode.runCode(TUIActionRunner.this);
                        } catch (Exception e) {
                            // Exceptions from showing the result or from the refresh code are
                            // reported to the user here, because nothing else on this path would
                            // catch them.
                            TApplication.getApp().showError(e);
                        }
                    }
                });
            }
        }, "TUIActionRunner");
        // Daemon, so a long action does not keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
    }
}
