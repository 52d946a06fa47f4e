/*
 * Provides phone-number helpers: looking up a contact name for a number, checking a number against
 * the provider's secret-person table, reading the SIM's own number, and parsing recipient strings
 * separated by ';' or the full-width '；', where each entry may wrap its number in angle brackets.
 * Both lookups strip "+86" first, and isPrivateContact then matches the stored number with or
 * without that prefix.
 */
package com.sms.tong.festival.free.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.telephony.TelephonyManager;

import com.sms.tong.festival.free.db.DataProvider;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsUtil {
    @SuppressWarnings("deprecation")
    public static String getNameByNumber(Context ctx, String number) {
        if (number != null && number.startsWith("+86")) {
            // For example, "+8613900000001" becomes "13900000001" before the query.
            number = number.replace("+86", "");
        }
        // Queries the deprecated Contacts.Phones table, which is why the warnings are suppressed.
        @SuppressWarnings("deprecation")
        Cursor c = ctx.getContentResolver().query(Contacts.Phones.CONTENT_URI, null, "number=?",
                new String[] { number }, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndex(Contacts.Phones.NAME));
            } else {
                // When no contact matches or the cursor is null, the number itself is returned,
                // already stripped of "+86", so callers still get something they can display.
                return number;
            }
        } finally {
            // The cursor is closed on both return paths.
            if (c != null) {
                c.close();
            }
        }
    }

    public static boolean isPrivateContact(Context ctx, String address) {
        if (address == null) {
            return false;
        }

        if (address.startsWith("+86")) {
            address = address.replace("+86", "");
        }

        // Both forms are queried because the table may store either one; "13900000001" matches
        // rows holding "13900000001" or "+8613900000001".
        String addressWith86 = "+86" + address;
        Cursor sc = ctx.getContentResolver().query(DataProvider.URI_SECRET_PERSON, null,
                "person_number = ? or person_number=?",
                new String[] { address, addressWith86 }, null);
        int secretCount = sc.getCount();
        sc.close();
        return secretCount > 0;
    }

    public static String getMyPhoneNumber(Context mContext) {
        // 取手机Sim卡号
        TelephonyManager tManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String number = tManager.getLine1Number();
        // Never returns null: a missing line number becomes an empty string.
        number = (number == null ? "" : number);
        return number;
    }

    public static ArrayList<String> getNumbers(String strNumbers) {
        ArrayList<String> signList = new ArrayList<String>();

        if (strNumbers != null) {
            // ASCII ';' is converted to full-width '；' so that both separators split the same way.
            strNumbers = strNumbers.replace(";", "；");
            String[] group = strNumbers.split("；");
            for (int i = 0; i < group.length; i++) {
                // The lookbehind and lookahead capture the text between the first '<' and the next
                // '>', so "A<13900000001>" yields "13900000001", while an entry without brackets
                // is kept whole.
                String reg = "(?<=<).*?(?=>)";
                Pattern pattern = Pattern.compile(reg, Pattern.DOTALL);
                Matcher matcher = pattern.matcher(group[i]);
                if (matcher.find()) {
                    String content = matcher.group();
                    // Duplicates are dropped and the order of first occurrence is kept.
                    if (!signList.contains(content)) {
                        signList.add(content);
                    }
                } else {
                    if (!signList.contains(group[i])) {
                        signList.add(group[i]);
                    }
                }
            }

            // The list is empty only when the text is nothing but separators, because split then
            // yields no entries; in that case the whole converted string becomes the single item.
            if (signList.size() == 0) {
                signList.add(strNumbers);
            }

            return signList;
        } else {
            return signList;
        }

    }

    /**
     * Removes each non-empty <...> segment and one trailing separator, so "A<139>;B<138>;" becomes
     * "A；B", and null becomes an empty string.
     */
    public static String getNames(String strNames) {
        if (strNames == null) {
            strNames = "";
        } else {
            strNames = strNames.replace(";", "；");
            strNames = strNames.replaceAll("<(.[^>]*)>", "");
            if(strNames.endsWith("；")){
                strNames = strNames.substring(0, strNames.length() - 1);
            }
        }
        return strNames;
    }

}
