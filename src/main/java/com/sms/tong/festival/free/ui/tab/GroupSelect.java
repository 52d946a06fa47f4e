/*
 * An activity that adds nothing to Activity's default behaviour.
 */
package com.sms.tong.festival.free.ui.tab;

import android.app.Activity;

public class GroupSelect extends Activity {
}
