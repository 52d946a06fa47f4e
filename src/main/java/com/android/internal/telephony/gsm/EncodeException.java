/*
 * Checked exception holding an optional description in desc, built from a whole string or from a
 * single character.
 */
package com.android.internal.telephony.gsm;

public class EncodeException extends Exception {
	private static final long serialVersionUID = -7502654829915197308L;
	private long id;
	private String desc;

	public EncodeException() {
	}

	public EncodeException(char c) {
		this.desc = String.valueOf(c);
	}

	public EncodeException(String desc) {
		this.desc = desc;
	}
}
