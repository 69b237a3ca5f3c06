package eu.galnolix.ui;

import java.io.Serializable;

/**
 * Runs a long action in the background with a progress window; the refresh code then runs in the UI.
 */
public interface IUIActionRunner extends Serializable {

    void setActionCode(IUIActionCode code);

    void setRefreshUICode(IUIActionCode code);

    void setInitialProgressMssg(String message);

    void setProgressIndeterminate(boolean indeterminate);

    void setIndicatorValue(float value);

    void setInterruptible(boolean interruptible);

    boolean isInterrupted();

    void execute();

    interface IUIActionCode extends Serializable {
        void runCode(IUIActionRunner runner) throws Exception;
    }
}
