/*
 * Declares an empty class with no fields or methods.
 */
package eu.galnolix.pcraporty.hurtownia.data;

public class THDDimensionFilter 
{
}
