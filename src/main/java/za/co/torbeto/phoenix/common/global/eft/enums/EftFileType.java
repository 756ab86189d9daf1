/*
 * Classifies EFT exchange file names by pattern. Every check first requires a non-blank name of
 * exactly eight characters, then tests a prefix, a suffix or a substring. getFileTypeFromName
 * returns a single type, while the boolean helpers answer narrower questions about acknowledgement
 * files.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

import org.apache.commons.lang3.StringUtils;

public enum EftFileType {
	CONTROL_FILE_SOD,
	CONTROL_FILE_EOD,
	DATA_FILE,
	ACK_FILE,
	NACK_FILE,
	CIM900,
	SETTLEMENT_FILE,
	RECALLS_FILE,
	REPORT_FILE,

	;


	public static EftFileType getFileTypeFromName(String fileName){
		if (StringUtils.isBlank(fileName))
			return null;
		if (fileName.length() != 8)
			return null;
		// The tests run in order and the first match wins. For example, "ER0SS00A" gives ACK_FILE
		// rather than SETTLEMENT_FILE or REPORT_FILE.
		if (fileName.endsWith("0Z1C"))
			return CONTROL_FILE_SOD;
		if (fileName.endsWith("0Z9C"))
			return CONTROL_FILE_EOD;
		if (fileName.endsWith("A"))
			return ACK_FILE;
		if (fileName.endsWith("N"))
			return NACK_FILE;
		if (fileName.contains("0SS"))
			return SETTLEMENT_FILE;
		if (fileName.startsWith("ER"))
			return REPORT_FILE;
		if (fileName.startsWith("EF"))
			return REPORT_FILE;
		if (fileName.startsWith("CI"))
			return CIM900;

		// Index 7 is the last of the eight characters, so a final "D" is checked only after every
		// other pattern has failed. RECALLS_FILE is never returned by this method.
		if (fileName.substring(7).equals("D"))
			return DATA_FILE;

		return null;
	}

	public static boolean isControlFileAcknowledgement(String fileName) {
		if (StringUtils.isBlank(fileName))
			return false;
		if (fileName.length() != 8)
			return false;
		return ((fileName.endsWith("A") || fileName.endsWith("N"))
 && (fileName.contains("0Z1") || fileName.contains("0Z9")));

	}

	public static boolean isDataFileAck(String fileName) {
		if (StringUtils.isBlank(fileName))
			return false;
		if (fileName.length() != 8)
			return false;
		if (fileName.endsWith("A") || fileName.endsWith("N"))
			return !(fileName.contains("SS") || fileName.contains("0Z1") || fileName.contains("0Z9"));
		return false;
	}

	public static boolean isStartOfDayAck(String fileName) {
		if (StringUtils.isBlank(fileName))
			return false;
		if (fileName.length() != 8)
			return false;
		if (fileName.endsWith("Z1A"))
			return true;
		return false;
	}

}
