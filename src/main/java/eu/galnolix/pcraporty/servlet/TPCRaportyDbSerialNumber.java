/*
 * Two fixed lists of device serial numbers, each with a membership test that callers use to switch
 * report behaviour for specific devices.
 */
package eu.galnolix.pcraporty.servlet;

import java.util.Arrays;
import java.util.List;

public class TPCRaportyDbSerialNumber {
	
	public static List<String> SerialNumbersForConfusingReports = 
			Arrays.asList("M33015C3AC", "M330086004", "M33015C3DX", "M33013C0PV", "M33014C1ZQ",
			"M330042500", "M33014C1O7", "M330074835", "M33013BZ28", "M33014C1E9", 
			"M330085608", "M330063691", "M33013AU96", "M33014C1RX", "M33012AI55", 
			"M330053157", "M330098052", "M330074917", "M330042622", "M3309001");
	
	public static boolean withConfusingReports(String serialNumber) {
		// Matching is exact and case-sensitive; a serial number with different case or extra
		// spaces is not found.
		return SerialNumbersForConfusingReports.contains(serialNumber);
	}
	
	/**
	 * Both numbers here also appear in the list above, so these devices pass both tests.
	 */
	public static List<String> SerialNumbersForContract = 
	          Arrays.asList("M33014C1E9","M3309001");
	
	public static boolean withAnalizaKontraktu(String serialNumber) {
		return SerialNumbersForContract.contains(serialNumber);
	}
	
}
