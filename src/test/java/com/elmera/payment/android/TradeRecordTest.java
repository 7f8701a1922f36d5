/*
 * Checks the trade-record screens reached from Home's "more" button: the list with its detail
 * screen, the analysis periods and the list's paging. Trades are added to the mock backend store
 * with amounts in cents and dated back by shifting their when field, and each row is read as the
 * texts of the view its adapter builds.
 */
package com.elmera.payment.android;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.payment.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.elmera.payment.android.BankCardTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Trade records from the home screen, a trade's detail, the analysis over 30/90/180 days. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest extends AppHarness {

	/**
	 * Milliseconds in a day, used to date trades back, as 120 * DAY and 60 * DAY.
	 */
	static final long DAY = 86400000L;

	@Test
	public void recordsNewestFirstWithDetailAndTheAnalysisOfEachPeriod() throws Exception {
		Store.Member m = member("13800000011", "abc123", "135790");
		// Dated 120 days back, this trade falls only in the 180-day period, while the 60-day one
		// is in the default and the 180-day period: 2.50/50.00 by default, 2.50/0.00 for tx1 and
		// 12.50/50.00 for tx6.
		backend.store.addTrade(m, "转账", "李四", 1000, false, "房租").when -= 120 * DAY;
		backend.store.addTrade(m, "充值", "工商银行", 5000, true, "").when -= 60 * DAY;
		backend.store.addTrade(m, "转账", "王五", 250, false, "午饭");
		Activity records = records(m);
		ListView list = records.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 3);
		// Row 1 is the newest trade and row 3 the oldest, both outgoing and so shown with a minus.
		assertTrue(row(list, 1).contains("-2.50 元") && row(list, 3).contains("-10.00 元"));
		list.performItemClick(null, 1, 0);
		List<String> detail = texts(follow(records).getWindow().getDecorView());
		assertTrue(detail.toString(), detail.containsAll(List.of("王五", "2.50 元", "午饭", "交易成功")));

		records.findViewById(R.id.ivRight).performClick();
		Activity analysis = follow(records);
		TextView spent = analysis.findViewById(R.id.expenditureAmt), income = analysis.findViewById(R.id.income);
		waitUntil(() -> spent.getText().toString().equals("2.50"));
		assertEquals("50.00", income.getText().toString());
		analysis.findViewById(R.id.tx1).performClick();
		assertEquals("2.50 0.00", spent.getText() + " " + income.getText());
		analysis.findViewById(R.id.tx6).performClick();
		assertEquals("12.50 50.00", spent.getText() + " " + income.getText());
	}

	@Test
	public void pagesOfTwentyEndAtTheOldestAndComingBackShowsTheFirstPage() throws Exception {
		Store.Member m = member("13800000012", "abc123", "135790");
		// Amounts run from 1.00 to 25.00; the first page of 20 holds 25.00 down to 6.00 and the
		// second the last five, so row 25 is 1.00 and row 22 is 4.00.
		for (int i = 1; i <= 25; i++)
			backend.store.addTrade(m, "转账", "李四", i * 100, false, "");
		Activity records = records(m);
		ListView list = records.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 20);
		int[] replies = { 0 };
		// Counts adapter change notifications, one per page reply, so each wait knows a reply came
		// even when the row count stays the same.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				replies[0]++;
			}
		});
		View loadMore = list.findViewById(R.id.xlistview_footer_content);
		loadMore.performClick();
		pass(2000);
		waitUntil(() -> replies[0] == 1);
		assertEquals(25, rows(list));
		assertTrue(row(list, 25).contains("-1.00 元"));
		// One page past the end adds nothing.
		loadMore.performClick();
		pass(2000);
		waitUntil(() -> replies[0] == 2);
		assertEquals(25, rows(list));

		list.performItemClick(null, 22, 0);
		assertTrue(texts(follow(records).getWindow().getDecorView()).contains("4.00 元"));
		// Coming back reloads the first page, so rows drop to 20 with 25.00 first.
		back(records);
		waitUntil(() -> replies[0] == 3);
		assertEquals(20, rows(list));
		assertTrue(row(list, 1).contains("-25.00 元"));
	}

	/** The texts of a row; row 0 is the list's pull-to-refresh header. */
	static String row(ListView list, int position) {
		// The adapter builds a fresh view for the position, so the row need not be on screen.
		return texts(list.getAdapter().getView(position, null, list)).toString();
	}

	/** The trade records, from Home's "more" once the member's latest trade shows. */
	Activity records(Store.Member m) throws Exception {
		FragmentActivity main = startSignedIn(m);
		View more = main.findViewById(R.id.btMore);
		waitUntil(() -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		return follow(main);
	}
}
