package com.parse;

/** Resets the Parse SDK's static state between tests (Parse.destroy is package-private). */
public class ParseReset {
	/**
	 * Run after every test, so the next one starts Parse from scratch.
	 */
	public static void destroy() {
		Parse.destroy();
	}
}
