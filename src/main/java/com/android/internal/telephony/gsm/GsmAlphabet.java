package com.android.internal.telephony.gsm;

/**
 * GSM 7-bit packing for SmsHelper, handed on to the platform's packer; its failures come out as
 * this package's EncodeException.
 */
public class GsmAlphabet {

	public static byte[] stringToGsm7BitPackedWithHeader(String data, byte[] header)
			throws EncodeException {
		try {
			return com.android.internal.telephony.GsmAlphabet.stringToGsm7BitPackedWithHeader(data,
					header);
		} catch (com.android.internal.telephony.EncodeException e) {
			throw new EncodeException(e.getMessage());
		}
	}
}
