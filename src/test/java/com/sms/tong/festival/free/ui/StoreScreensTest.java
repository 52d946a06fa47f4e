/*
 * Drives the app's message store screens through Robolectric. Each test opens SmsSend and reaches
 * a store screen by button or menu, then checks that picking, sending, collecting or removing a
 * message ends in the right body text, toast or favourites list. Screens are reached with
 * Phone.follow, which takes the started activities in order, so each tap that opens a screen is
 * followed once, in order. Rows are read by rendering each adapter position, so an expandable list
 * is seen flattened, with expanded children between their groups.
 */
package com.sms.tong.festival.free.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sms.tong.festival.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

	private SmsSend open() throws Exception {
		// setup runs create, start and resume, so the menu and views exist before the test touches
		// them.
		return Robolectric.buildActivity(SmsSend.class).setup().get();
	}

	private static List<String> rows(AdapterView<? extends ListAdapter> list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Renders each row with no recycled view and takes the row view itself as a TextView;
			// a row of any other view type throws ClassCastException.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private static void tapRow(AdapterView<? extends ListAdapter> list, int row) {
		// Passes the rendered view, position and adapter id, so the list's item or child click
		// listener gets what a real tap would give.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
	}

	private static void longPressRow(AdapterView<? extends ListAdapter> list, int row) {
		// Calls the long-click listener directly instead of opening a context menu; the later
		// onContextItemSelected calls act on the row picked here.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list),
				row, list.getAdapter().getItemId(row));
	}

	private static String body(SmsSend send) {
		return ((TextView) send.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void storePickerPutsTheChosenMessageInTheBody() throws Exception {
		SmsSend send = open();
		Phone.tap(send, R.id.btn_store);
		SmsStoreExpand store = Phone.follow();
		ExpandableListView list = store.getExpandableListView();
		assertEquals("[春节, 元宵节, 中秋节, 国庆节]", rows(list).toString());
		// Expanding group 1 puts its children right after it in the flattened rows: row 0 is the
		// first group, row 1 the expanded group, row 2 its first message.
		list.expandGroup(1);
		String message = rows(list).get(2);
		tapRow(list, 2);
		// The store was started for a result, and handing that result back lets SmsSend fill its
		// body from the picked row.
		Phone.returnResult(send, store);
		assertEquals(message, body(send));
		assertEquals("元宵佳节，月圆人团圆，祝[姓名]节日快乐！", message);
	}

	@Test
	public void storeBrowsingSendsOrCollectsAMessage() throws Exception {
		shadowOf(open()).clickMenuItem(R.id.menu_sms_store);
		SmsCategory categories = Phone.follow();
		ListView list = (ListView) categories.findViewById(R.id.lv);
		// Row 0 is the favourites entry, so category rows are shifted by one and row 3 is 中秋节.
		assertEquals("[我的收藏, 春节, 元宵节, 中秋节, 国庆节]", rows(list).toString());
		tapRow(list, 3);
		SmsStore store = Phone.follow();
		ListView messages = (ListView) store.findViewById(R.id.lv);
		List<String> texts = rows(messages);
		assertEquals(2, texts.size());

		tapRow(messages, 0);
		assertEquals(texts.get(0), body(Phone.<SmsSend>follow()));
		longPressRow(messages, 1);
		// Menu.FIRST sends the long-pressed row, opening SmsSend with it as body, and Menu.FIRST +
		// 1 collects it.
		store.onContextItemSelected(new RoboMenuItem(Menu.FIRST));
		assertEquals(texts.get(1), body(Phone.<SmsSend>follow()));
		store.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_collect_success),
				ShadowToast.getTextOfLatestToast());

		// The category screen is still alive, so tapping its favourites row opens SmsCollect,
		// which must hold only the one collected message.
		tapRow(list, 0);
		SmsCollect collect = Phone.follow();
		assertEquals("[" + texts.get(1) + "]", rows((ListView) collect.findViewById(R.id.lv)).toString());
	}

	@Test
	public void favouritesSendOrRemoveAMessage() throws Exception {
		shadowOf(open()).clickMenuItem(R.id.menu_sms_store);
		SmsCategory categories = Phone.follow();
		ListView list = (ListView) categories.findViewById(R.id.lv);
		tapRow(list, 1);
		SmsStore store = Phone.follow();
		ListView messages = (ListView) store.findViewById(R.id.lv);
		List<String> texts = rows(messages);
		// Collects rows 0 and 1 in turn, and the favourites list must keep that order.
		for (int row = 0; row < 2; row++) {
			longPressRow(messages, row);
			store.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		}

		tapRow(list, 0);
		SmsCollect collect = Phone.follow();
		ListView favourites = (ListView) collect.findViewById(R.id.lv);
		assertEquals(texts.subList(0, 2), rows(favourites));
		tapRow(favourites, 1);
		assertEquals(texts.get(1), body(Phone.<SmsSend>follow()));
		longPressRow(favourites, 0);
		collect.onContextItemSelected(new RoboMenuItem(Menu.FIRST));
		assertEquals(texts.get(0), body(Phone.<SmsSend>follow()));
		// With no new long press, Menu.FIRST + 2 removes the row long-pressed before, row 0, and
		// the shown list must refresh to the remaining message.
		collect.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 2));
		assertEquals(texts.subList(1, 2), rows(favourites));
	}
}
