/*
 * Declares a class with no members, so it holds no state and has no behaviour.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.ui;

public class TPCM7KoszykiZbiorczoChart
{
}
