/*
 * Lets a UI's content release its resources when that UI detaches.
 */
package eu.galnolix.pcraporty.ui;

public interface ICloseableUIContent {
    void cleanUpResources();
}
