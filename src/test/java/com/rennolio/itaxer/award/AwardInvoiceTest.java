package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennolio.itaxer.activity.AwardInvoiceActivity;
import com.rennolio.itaxer.activity.InvoiceValidateActivity;
import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Home tab "有奖发票": the city's tax offices, one page per draw of the picked office, then the check. */
public class AwardInvoiceTest extends AwardTestBase {

	@Test
	public void prizeNumbersByTaxOffice() {
		cityChosen();
		MainActivity main = main();
		main.findViewById(R.id.home_award_invoice).performClick();
		AwardInvoiceActivity award = follow(main, AwardInvoiceActivity.class);

		final ViewPager pager = (ViewPager) award.findViewById(R.id.viewPager);
		TextView taxer = (TextView) award.findViewById(R.id.tv_taxer);
		TextView label = (TextView) award.findViewById(R.id.tv_label);
		// The first office has three pages, and the pager sits on the last one (index 2), labelled
		// 2014年第3期.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals("长春市国家税务局朝阳分局", taxer.getText().toString());
		assertEquals("2014年第3期", label.getText().toString());
		assertEquals(2, pager.getCurrentItem());

		// selectTaxer is called directly with the office view, and the popup it opens is found as
		// the application's latest popup window.
		award.selectTaxer(taxer);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView offices = (ListView) pop.getContentView().findViewById(R.id.lv_list);
		assertEquals(3, offices.getAdapter().getCount());
		// Choosing the second of three offices reloads the pager. Waiting for two pages makes sure
		// the new answer was handled before the labels are read.
		offices.performItemClick(null, 1, 1);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals("长春市国家税务局南关分局", taxer.getText().toString());
		assertEquals("2014年第2期", label.getText().toString());

		press(award, "query Btn");
		assertEquals(InvoiceValidateActivity.class.getName(),
				shadowOf(award).getNextStartedActivity().getComponent().getClassName());
	}
}
