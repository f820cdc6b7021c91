package com.renrolor.util;

/**
 * Wireless configuration. Nothing starts it here; its cancel() stops the smart config sender, so
 * LibraryRelease and SmartConfigStart leave no configuration running.
 */
public class ConfigWireless {

	private static ConfigWireless m_inst = new ConfigWireless();

	public static ConfigWireless getInstance() {
		return m_inst;
	}

	/**
	 * Stops only the smart config sender; an XlwSmartResponse listener is left running.
	 */
	public void cancel() {
		XlwSmart.getInstance().cancel();
	}
}
