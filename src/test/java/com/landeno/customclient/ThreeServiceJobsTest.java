/*
 * Tests three screens, each opened directly with an Intent. The activity order screen is opened
 * once for each of its two start types and once without one. The ask screen sends a question, the
 * backend answers it through call, and the screen reloads on the same broadcast the push path
 * sends. The teacher pager is read page by page through its fragments. List rows are read as Maps
 * from their adapters, and asynchronous loads are awaited with waitFor.
 */
package com.landeno.customclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.h.app.ui.AskqAcivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activity order screen, and questions and answers with the teacher pages. */
@RunWith(RobolectricTestRunner.class)
public class ThreeServiceJobsTest extends AppTestSupport {

	@Test
	public void activityOrderScreenOpensOnItsIntent() {
		// Each run uses the same activity id JSON, so only the start type differs; the null entry
		// puts a null extra, as if the screen were opened without a type.
		for (String start : new String[] {FanDanHuodogctivity.startTpye_data, FanDanHuodogctivity.startTpye_flag, null}) {
			FanDanHuodogctivity a = open(new Intent(RuntimeEnvironment.getApplication(), FanDanHuodogctivity.class)
					.putExtra(FanDanHuodogctivity.startTpye, start).putExtra("data", "{\"activityid\":\"102\"}"));
			assertFalse(a.isFinishing());
			assertTrue(a.findViewById(R.id.list).isShown());
			assertTrue(a.findViewById(R.id.sum_yingfu).isShown());
			// its next step does nothing yet
			click(a, R.id.step_one_next);
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	/**
	 * The lists here are backed by adapters whose items are Maps; a missing key throws a
	 * NullPointerException rather than returning null.
	 */
	static String row(ListView list, int i, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString();
	}

	@Test
	public void askAQuestionGetTheAnswerAndRecommendIt() {
		login();
		AskqAcivity ask = open(new Intent(RuntimeEnvironment.getApplication(), AskqAcivity.class));
		ListView list = (ListView) ask.findViewById(R.id.askq_list);
		type(ask, R.id.askq_input, "真丝衬衫能机洗吗？");
		click(ask, R.id.askq_send);
		// The row appears only after the server round trip, so the count is polled rather than
		// read once.
		waitFor("my question", () -> list.getAdapter().getCount() == 1);
		assertEquals("提问成功，小吉老师会尽快回答", toast());
		assertEquals("等待回答…", row(list, 0, "answer_show"));

		// The answer is posted with the row's own answerid, which ties it to the question just
		// asked.
		call("admin/answer", "answerid", row(list, 0, "answerid"), "content", "真丝建议手洗或干洗");
		// what MessageService sends when the Q&A push arrives
		ask.sendBroadcast(new Intent("推送问答消息给问答界面"));
		waitFor("the answer", () -> "答：真丝建议手洗或干洗".equals(row(list, 0, "answer_show")));
		// Clicking the first row brings up a dialog; its right button sends the recommendation,
		// and the wait is for the toast that confirms it.
		list.performItemClick(null, 0, 0);
		clickInDialog(R.id.dialogRightBtn);
		waitToast("推荐成功");
	}

	@Test
	public void teacherPagesShowRecommendedThenAllAnswers() {
		JiTeacherActivity teacher = open(new Intent(RuntimeEnvironment.getApplication(), JiTeacherActivity.class));
		ViewPager pager = (ViewPager) teacher.findViewById(R.id.pager);
		// Page 0 fills asynchronously, so its first question is polled for.
		waitFor("the teacher page", () -> shown(teacher, 0).startsWith("问：羽绒服可以水洗吗？"));
		// radio1 switches the pager to page 1 at once; that page's list still loads on its own and
		// is polled below.
		click(teacher, R.id.radio1);
		assertEquals(1, pager.getCurrentItem());
		waitFor("the Q&A page", () -> shown(teacher, 1).contains("问：真丝衣物怎么洗？"));
	}

	/** The questions shown on a pager page (its fragment carries the FragmentPagerAdapter's tag). */
	static String shown(JiTeacherActivity teacher, int page) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
		// a page is found by position without the adapter.
		Fragment f = teacher.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		StringBuilder b = new StringBuilder();
		// A page not yet created, or with no view, gives an empty string instead of failing, which
		// lets waitFor keep polling.
		ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.teacher_list);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			b.append(row(list, i, "question_show")).append('\n');
		}
		return b.toString();
	}
}
