package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.MyIntegralActivity;
import com.rennolio.itaxer.changchun.R;

import org.junit.Test;

/** My points: computed from what the user did, shown within the bounds of the user's level. */
public class PointsTest extends AwardTestBase {

	@Test
	public void pointsWithLevelBounds() throws Exception {
		loggedIn("u1", "13800000001");
		did("u1", "regist", "");
		did("u1", "check", "12201140000100000001");
		// Querying an invoice already checked adds nothing to the expected total.
		did("u1", "query", "12201140000100000001");
		did("u1", "check", "12201140000100000002");
		did("u1", "sign", "sign");
		MainActivity main = main();
		main.findViewById(R.id.tv_my_integral).performClick();
		MyIntegralActivity points = follow(main, MyIntegralActivity.class);

		final TextView credit = (TextView) points.findViewById(R.id.tv_integral);
		waitFor(() -> credit.getText().length() > 0);
		// regist 50 + 2 distinct invoices checked 2 x 10 + sign 5
		assertEquals("当前积分：75", credit.getText().toString());
		assertEquals("0", text(points, R.id.tv_min_credit));
		assertEquals("100", text(points, R.id.tv_max_credit));
		assertEquals("税务新兵", text(points, R.id.tv_grade_name));
		assertEquals("税务学徒", text(points, R.id.tv_next_grade_name));
		// At the lowest level the floor is 0, so progress equals the points, 75.
		assertEquals(75, ((SeekBar) points.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void pointsGaugeWithinAHigherLevel() throws Exception {
		loggedIn("u2", "13800000002");
		did("u2", "regist", "");
		for (int i = 1; i <= 10; i++) {
			// %02d pads i to two digits, giving ten different 20-character marks ending 01 to 10.
			did("u2", "check", String.format("122011400001000001%02d", i));
		}
		MainActivity main = main();
		main.findViewById(R.id.tv_my_integral).performClick();
		MyIntegralActivity points = follow(main, MyIntegralActivity.class);

		final TextView credit = (TextView) points.findViewById(R.id.tv_integral);
		waitFor(() -> credit.getText().length() > 0);
		// regist 50 + 10 invoices checked 10 x 10: 150, half way from 100 to 300
		assertEquals("当前积分：150", credit.getText().toString());
		assertEquals("100", text(points, R.id.tv_min_credit));
		assertEquals("300", text(points, R.id.tv_max_credit));
		SeekBar bar = (SeekBar) points.findViewById(R.id.seekBar1);
		// Progress is 150 − 100 = 50, on a bar whose max is 300 − 100 = 200.
		assertEquals(50, bar.getProgress());
		assertEquals(200, bar.getMax());
	}

	private static String text(MyIntegralActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
