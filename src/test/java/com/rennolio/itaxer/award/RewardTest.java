/*
 * Both tests reach the claim screen the same way: u1 has one lottery record, My award lists it as
 * 10元话费, and clicking it starts SureMessageActivity. That intent is kept in claim for reuse. One
 * test claims with a chosen carrier and expects both the list entry and the server record marked
 * used. The other builds two claim screens from the same intent and claims on the first. It then
 * expects the second claim refused with a toast, leaving the first claim's data in place.
 */
package com.rennolio.itaxer.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.rennolio.itaxer.activity.MainActivity;
import com.rennolio.itaxer.activity.MyAwardActivity;
import com.rennolio.itaxer.activity.SureMessageActivity;
import com.rennolio.itaxer.changchun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My rewards (the wheel's reward prizes) and claiming one with a carrier; a claimed one is refused. */
public class RewardTest extends AwardTestBase {

	private MyAwardActivity rewards;
	private Intent claim;

	private void openFirstReward() throws Exception {
		loggedIn("u1", "13800000001");
		// The single lottery record is u1's only behaviour, so record() finds it at index 0.
		did("u1", "lottery", "1");
		MainActivity main = main();
		main.findViewById(R.id.tv_my_award).performClick();
		rewards = follow(main, MyAwardActivity.class);
		waitFor(() -> rewards.myAwardAdapter != null);
		assertEquals(1, rewards.awardBeanList.size());
		assertEquals("10元话费", rewards.awardBeanList.get(0).getContent());
		ListView rows = ((PullToRefreshListView) rewards.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Position 1 on the underlying list view is the row of the first reward.
		rows.performItemClick(null, 1, 1);
		claim = shadowOf(rewards).getNextStartedActivity();
		assertEquals(SureMessageActivity.class.getName(), claim.getComponent().getClassName());
	}

	private JSONObject record() {
		return server.store.list("behaviors", "u1").get(0);
	}

	@Test
	public void claimsRewardWithCarrier() throws Exception {
		openFirstReward();
		SureMessageActivity sure = Robolectric.buildActivity(SureMessageActivity.class, claim).setup().get();
		// press finds each view by its shown text. Picking 联通 is expected to store carrier 2 on
		// the record.
		press(sure, "联通");
		press(sure, "确定");
		waitFor(sure::isFinishing);
		assertEquals("1", rewards.awardBeanList.get(0).getIsused());
		assertEquals("1", record().optString("used"));
		assertEquals("2", record().optString("carrier"));
	}

	@Test
	public void claimingUsedRewardRefused() throws Exception {
		openFirstReward();
		SureMessageActivity first = Robolectric.buildActivity(SureMessageActivity.class, claim).setup().get();
		// Both screens are built from the same intent before either claims, so the second still
		// offers a reward the first will use.
		SureMessageActivity second = Robolectric.buildActivity(SureMessageActivity.class, claim).setup().get();
		// The first claim is made without picking a carrier, so the record is expected to hold
		// carrier 1.
		first.findViewById(R.id.iv_sure).performClick();
		waitFor(first::isFinishing);

		second.findViewById(R.id.tv_telecom).performClick();
		second.findViewById(R.id.iv_sure).performClick();
		waitFor(() -> "该奖励已经领取过了".equals(toastText()));
		assertFalse(second.isFinishing());
		// The refused claim from the telecom view must not overwrite carrier 1 or remove
		// used_time.
		assertEquals("1", record().optString("carrier"));
		assertTrue(record().has("used_time"));
	}
}
