/*
 * Runs a module's work in one of two ways: directly in the current request, or on a daemon thread
 * behind a modal progress window. Either way it then refreshes the module and can show the
 * returned text. execute picks the path from the inBackground flag. The background path sets the
 * UI's poll interval to 500 ms so the client picks up changes made through UI.access, and puts the
 * old interval back when it removes the window. The volatile stopped flag is written by the stop
 * button on a request thread and can be read by runThreadAction on the worker through isStopped.
 * setProgressMssg updates the window's label from the worker under the UI lock.
 */
package eu.galnolix.ui;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;

/**
 * An action of a module (runThreadAction), run in the request or in the background with a progress
 * window and a stop button; afterwards refreshUI and, if asked, a notification with the result.
 */
public abstract class TAbstractModuleAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * May be null; refreshUI then does nothing.
     */
    protected final IModule module;
    protected final String caption;
    private boolean showFinalNotification = false;
    private boolean inBackground = false;
    private boolean interruptible = false;
    /**
     * Volatile because the stop button writes it on a request thread while the worker thread reads
     * it through isStopped.
     */
    private volatile boolean stopped = false;
    /**
     * Assigned only when execute builds the progress window; while it is null, setProgressMssg
     * does nothing.
     */
    private Label progressLabel;

    public TAbstractModuleAction(IModule module, String caption) {
        this.module = module;
        this.caption = caption;
    }

    /** The work; the text returned is shown in the final notification. */
    protected abstract String runThreadAction() throws TAppException;

    protected void refreshUI() {
        if (module != null)
            module.refreshUI();
    }

    public void setShowFinalNotification(boolean show) {
        showFinalNotification = show;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Can be called from the worker thread: the label is read once into a local, and its value is
     * set inside UI.access so the change runs under the session lock. A label that is not attached
     * to a UI drops the message.
     */
    public void setProgressMssg(final String message) {
        final Label l = progressLabel;
        if (l != null && l.getUI() != null)
            l.getUI().access(new Runnable() {
                @Override
                public void run() {
                    l.setValue(message);
                }
            });
    }

    /**
     * Only raises the flag; the work ends early only if runThreadAction checks isStopped. The
     * background completion then reports the interruption instead of the result.
     */
    public void handleStopButtonClicked() {
        stopped = true;
    }

    public void execute() {
        // Reset so that a stop from an earlier run does not carry over into this one.
        stopped = false;
        if (!inBackground) {
            try {
                // In-request path with no progress window: only TAppException is caught and shown,
                // so other exceptions reach the caller.
                finish(runThreadAction());
            } catch (TAppException e) {
                TApplication.getApp().showError(e.getMessage());
            }
            return;
        }
        // Captured on the request thread, because UI.getCurrent is bound to the current thread and
        // the worker needs this UI to report back.
        final UI ui = UI.getCurrent();
        final Window w = new Window(caption);
        w.setModal(true);
        // Not closable, so the user cannot dismiss it while the worker runs; only the completion
        // callback removes it.
        w.setClosable(false);
        progressLabel = new Label("Proszę czekać...");
        ProgressBar bar = new ProgressBar();
        bar.setIndeterminate(true);
        VerticalLayout vl = new VerticalLayout(progressLabel, bar);
        vl.setMargin(true);
        vl.setSpacing(true);
        if (interruptible)
            vl.addComponent(new Button("Przerwij", new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Disabled so that further clicks have no effect while the worker finishes.
                    event.getButton().setEnabled(false);
                    handleStopButtonClicked();
                }
            }));
        w.setContent(vl);
        w.center();
        ui.addWindow(w);
        // Saved so the completion callback can restore it. Polling every 500 ms lets the client
        // fetch the label updates, the window removal and the notifications posted by the worker.
        final int oldPoll = ui.getPollInterval();
        ui.setPollInterval(500);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes UI.getCurrent and VaadinSession.getCurrent return this UI and its session
                // inside runThreadAction on the worker thread.
                UI.setCurrent(ui);
                VaadinSession.setCurrent(ui.getSession());
                // The outcome is collected into locals and handed to UI.access as finals, so every
                // UI change happens under the session lock on completion.
                String result = null;
                TAppException error = null;
                RuntimeException crash = null;
                try {
                    result = runThreadAction();
                } catch (TAppException e) {
                    error = e;
                } catch (RuntimeException e) {
                    crash = e;
                }
                final String fResult = result;
                final TAppException fError = error;
                final RuntimeException fCrash = crash;
                ui.access(new Runnable() {
                    @Override
                    public void run() {
                        ui.removeWindow(w);
                        ui.setPollInterval(oldPoll);
                        // An interruption wins: a stopped action reports only that it was
                        // interrupted, even if it also failed or returned text. A crash with no
                        // message is shown through String.valueOf, which gives the text "null"
                        // instead of passing null.
                        if (stopped)
                            TApplication.getApp().showInfoNotification("Przerwano.");
                        else if (fError != null)
                            TApplication.getApp().showError(fError.getMessage());
                        else if (fCrash != null)
                            TApplication.getApp().showError(String.valueOf(fCrash.getMessage()));
                        else
                            finish(fResult);
                    }
                });
                // Rethrown after the UI update has been queued, so the thread's uncaught-exception
                // handling also sees the crash.
                if (crash != null)
                    throw crash;
            }
        }, "TAbstractModuleAction");
        // A daemon thread, so a running action does not keep the JVM alive at shutdown.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Common end of both paths: the module is refreshed first, and the result is shown only when
     * notifications are on and the text is non-empty.
     */
    private void finish(String result) {
        refreshUI();
        if (showFinalNotification && result != null && !result.isEmpty())
            TApplication.getApp().showInfoNotification(result);
    }
}
