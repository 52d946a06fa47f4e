/*
 * Builds and sends outgoing SMS. sendMsg walks the recipient list, fills the name placeholder for
 * each recipient, and wraps the number, text and task id in a broadcast PendingIntent for
 * SendReceiver. It then sends through sendMessageAll and records status 1 or -1 for that task and
 * address. sendMessageAll sends plain text, split into parts when it is too long, or with flag 1
 * sends a hand-built SMS-SUBMIT PDU through reflection on old platforms. getSubmitPdu builds that
 * PDU from getSubmitPduHead plus 7-bit packed user data, and falls back to UTF-16BE when packing
 * throws.
 */
package com.sms.tong.festival.free.util;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.android.internal.telephony.gsm.GsmAlphabet;
import com.sms.tong.festival.free.db.DataProvider;
import com.sms.tong.festival.free.service.SendReceiver;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmsHelper {

    /**
     * The maximum number of user data bytes to send in one message.
     */
    public static final int MAX_USER_DATA_BYTES = 140;

    /**
     * The maximum number of user data bytes to send when using a septet coding scheme.
     */
    public static final int MAX_USER_DATA_SEPTETS = 160;

    private static final String TAG = "SmsHelper";

    /**
     * Decodes two hex digits into each byte, so the input must have even length; "0A1F" yields
     * {0x0A, 0x1F}, and "FF" becomes the Java byte -1.
     */
    public static byte[] pduToBytes(String pdu) {
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < pdu.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(pdu.substring(i, i + 2), 16);
        }
        return bytes;
    }

    public static byte[] getSubmitPdu(String scAddress,
                                      String destinationAddress, String message,
                                      boolean statusReportRequested, byte[] header) {
        // A null result here makes the reflective send in sendMessageAll throw, so the recipient
        // is marked failed.
        if ((message == null) || (destinationAddress == null)) {
            return null;
        }

        // TP-MTI 01 marks an SMS-SUBMIT, and TP-UDHI (0x40) is set only when a header is given, so
        // with a header the first byte is 0x41.
        byte mtiByte = (byte) (0x01 | (header != null ? 0x40 : 0x00));
        ByteArrayOutputStream bo = getSubmitPduHead(scAddress,
                destinationAddress, mtiByte, statusReportRequested);
        try {
            byte userData[] = GsmAlphabet.stringToGsm7BitPackedWithHeader(
                    message, header);
            // userData[0] holds the septet count; more than 160 septets cannot fit in one message,
            // so null is returned instead of a truncated PDU.
            if ((userData[0] & 0xFF) > MAX_USER_DATA_SEPTETS) {
                return null;
            }

            // The TP-VPF bits of the first byte stay zero, so no validity-period field is written
            // and the coding-scheme byte follows the PID directly.
            bo.write(0x10); // encoding: 7-bit
            // 7 bit encoding 每160字节一条短信

            bo.write(userData, 0, userData.length);
            // userData[0] = length of userData - please, see
            // GsmAlphabet.stringToGsm8BitPacked()
            // it is equal to septetCount if UDH exists
            // and = septetCount - 1 if UDH doesn't exists
        } catch (Exception e) {
            // fall back to UTF-16BE when the text can't be 7-bit packed
            byte[] textPart;
            try {
                // UTF-16BE uses two bytes per character.
                textPart = message.getBytes("utf-16be");
            } catch (UnsupportedEncodingException e1) {
                return null;
            }

            byte userData[];
            if (header != null) {
                userData = new byte[header.length + textPart.length];
                System.arraycopy(header, 0, userData, 0, header.length);
                System.arraycopy(textPart, 0, userData, header.length,
                        textPart.length);
            } else {
                userData = textPart;
            }
            // Without a header, 140 bytes is 70 characters; a 71-character message gives 142 bytes
            // and returns null.
            if (userData.length > MAX_USER_DATA_BYTES) {
                return null;
            }
            bo.write(0x18); // encoding: UTF-16BE
            // In this branch TP-UDL counts octets, unlike the septet count carried in the 7-bit
            // branch.
            bo.write(userData.length);
            bo.write(userData, 0, userData.length);
        }
        return bo.toByteArray();
    }

    private static ByteArrayOutputStream getSubmitPduHead(String scAddress,
                                                          String destinationAddress, byte mtiByte,
                                                          boolean statusReportRequested) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(180);

        // TP-SRR (0x20) asks the network for a status report.
        if (statusReportRequested) {
            // Set TP-Status-Report-Indication
            mtiByte |= 0x20;
        }

        bo.write(mtiByte);
        bo.write(0x00); // TP-Message-Reference (only used for sents sms)

        byte[] daBytes;

        // The BCD form starts with a type-of-address byte, followed by two digits per byte with an
        // 0xF filler nibble when the count is odd; the length written next counts digits, so 13
        // digits give 8 bytes and (8-1)*2-1 = 13.
        daBytes = PhoneNumberUtils.networkPortionToCalledPartyBCD(destinationAddress);

        // DestinationAddress length in digits
        bo
                .write(((daBytes.length - 1) * 2)
                        - ((daBytes[daBytes.length - 1] & 0xf0) == 0xf0 ? 1 : 0));
        bo.write(daBytes, 0, daBytes.length);

        bo.write(0x00); // PID
        return bo;
    }

    /**
     * Tries the newer SmsManager class first and falls back to the gsm-package class; only a
     * failure of the second lookup propagates.
     */
    private static Class getManager() throws ClassNotFoundException {
        Class clazz;
        try {
            clazz = Class.forName("android.telephony.SmsManager");
        } catch (Exception e) {
            clazz = Class.forName("android.telephony.gsm.SmsManager");
        }
        return clazz;
    }

    public static void sendMsg(Context context, List<String> numberList,
                               List<String> names, String msg, int mmsFlag, long id) {
        for (int i = 0; i < numberList.size(); i++) {
            // 发送时的content
            String number = numberList.get(i);
            String name = "";
            // names may be shorter than numberList; a recipient without a name gets an empty
            // string put in place of the placeholder.
            if (names.size() > i) {
                name = names.get(i);
            }
            String curMsg = msg.replace("[姓名]", name);

            // Null or empty numbers are skipped, and no status row is updated for them.
            if (null == number || "".equals(number)) {
                continue;
            }

            Log.v(TAG, "sendMsg number=" + number + ",name=" + name + ",msg=" + curMsg);

            try {
                Intent itSend = new Intent(context, SendReceiver.class);
                // An action per task and number keeps each recipient's PendingIntent distinct, so
                // the extras of another recipient sent in the same millisecond are not reused.
                itSend.setAction(id + "/" + number);
                Bundle data = new Bundle();
                data.putString("number", number);
                data.putString("msg", curMsg);
                data.putLong("task_id", id);
                itSend.putExtras(data);
                PendingIntent mSendPI = PendingIntent.getBroadcast(context, 0,
                        itSend, 0);
                // 这里是明发
                SmsHelper.sendMessageAll(context, mSendPI, number, curMsg, mmsFlag);
                // Status 1 is written as soon as sendMessageAll returns without throwing; the
                // platform's send result reaches SendReceiver later through the PendingIntent.
                updateStatus(context, id, number, 1);
            } catch (Exception e) {
                Log.v(TAG, "sendMsg Exception=" + e.toString());
                // Any exception marks the recipient -1, including the IllegalStateException from
                // the reflective path.
                updateStatus(context, id, number, -1);
            }
        }
    }

    /**
     * Updates every detail row that matches this task and address, so duplicate rows for the same
     * number all get the same status.
     */
    private static void updateStatus(Context context, long id, String number, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        String where = "task_id=? and address=?";
        String[] selectionArgs = { String.valueOf(id), number };
        context.getContentResolver().update(DataProvider.URI_SMS_DETAIL, values, where, selectionArgs);
    }

    public static void sendMessageAll(Context mContext, PendingIntent sendIntent,
                                      String phone, String text, int flag) {

        if (flag == 0) {
            SmsManager smsManager = SmsManager.getDefault();

            int sepLimit = 70; // 最小限制发送的字数

            // single-byte text allows 140 characters per message
            boolean use7bitEncoding = text.getBytes().length == text.length();
            // The text counts as single-byte when its default-charset encoding has one byte per
            // character; "Hi!" qualifies, while text containing Chinese characters keeps the 70
            // limit.
            if (use7bitEncoding) {
                sepLimit = 140;
            }

            // Longer text is split by divideMessage and sent as a multipart message, with the same
            // sendIntent repeated once per part so that the receiver hears about each part.
            if (text.length() > sepLimit) {
                ArrayList<String> parts = smsManager.divideMessage(text);
                ArrayList<PendingIntent> sendIntentList = new ArrayList<PendingIntent>();
                for (int i = 0; i < parts.size(); i++) {
                    sendIntentList.add(sendIntent);
                }
                smsManager.sendMultipartTextMessage(phone, null, parts, sendIntentList, null);

            } else {
                smsManager.sendTextMessage(phone, null, text, sendIntent, null);

            }
        } else if (flag == 1) {
            // Build.VERSION.SDK is a string, so it is parsed to an int before the comparison.
            int version = Integer.valueOf(Build.VERSION.SDK);
            Log.d("VERSION", version + "");

            // up to SDK 4 the raw PDU is sent by reflection
            if (version <= 4) {
                try {
                    Object smsManager = getManager().getMethod("getDefault")
                            .invoke(null);

                    // The SMSC PDU and the delivery intent are both passed as null, and
                    // getSubmitPdu is called with no SMSC address and no status report.
                    Object[] params = new Object[] { null,
                            getSubmitPdu(null, phone, text, false, null),
                            sendIntent, null };
                    Class[] types = new Class[] { byte[].class, byte[].class,
                            PendingIntent.class, PendingIntent.class };
                    if (params[1] == null) {
                        throw new IllegalArgumentException("no PDU for this text");
                    }
                    ReflectUtil.invoke(smsManager, "sendRawPdu", types, params);
                } catch (Exception e) {
                    Log.e(TAG, "Reflect send sms error!");
                    // The caller marks the recipient failed rather than queued.
                    throw new IllegalStateException("Reflect send sms error!", e);
                }
            } else {
                // From SDK 5 onward, flag 1 sends the text as one ordinary message without
                // splitting it.
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(phone, null, text, sendIntent, null);
            }
        }
    }

    /**
     * Increments the per-number outgoing total in ConfigCenter and inserts one day-stat row keyed
     * by MSG_OUT plus the number, so each call adds a row rather than updating a count.
     */
    private static void stat(Context context, String myPhoneNumber) {
        String curDay = DateUtil.getCurrentDate("yyyyMMdd");
        String key;
        key = Constants.TOTAL_MSG_OUT + myPhoneNumber;
        int outStat = ConfigCenter.getValue(context, key, 0);
        ConfigCenter.setValue(context, key, ++outStat);

        ContentValues values = new ContentValues();
        values.put("s_day", curDay);
        values.put("s_key", Constants.MSG_OUT + myPhoneNumber);
        context.getContentResolver().insert(DataProvider.URI_DAY_STAT, values);
    }

    public static void main(String[] args) {
        SmsMessage.getSubmitPdu(null, "8613900000001", "Hello!", true);
    }
}
