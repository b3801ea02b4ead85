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
import com.h.app.ui.HousekeepingJobsTest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs E5 (the activity order screen) and E6 (questions and answers, the teacher pages). */
@RunWith(RobolectricTestRunner.class)
public class ThreeServiceJobsTest extends AppTestSupport {

	@Test
	public void activityOrderScreenOpensOnItsIntent() {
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

	/** The staff's part on the backend stand-in (an admin call), e.g. answering a question. */
	static void admin(String op, String query) throws Exception {
		URL url = new URL("http://" + System.getProperty("stub.server.host", "127.0.0.1") + ":9009/admin/" + op + "?" + query);
		try (InputStream in = ((HttpURLConnection) url.openConnection()).getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"success\":true"));
		}
	}

	static String row(ListView list, int i, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString();
	}

	@Test
	public void askAQuestionGetTheAnswerAndRecommendIt() throws Exception {
		HousekeepingJobsTest.login();
		AskqAcivity ask = open(new Intent(RuntimeEnvironment.getApplication(), AskqAcivity.class));
		ListView list = (ListView) ask.findViewById(R.id.askq_list);
		HousekeepingJobsTest.type(ask, R.id.askq_input, "真丝衬衫能机洗吗？");
		click(ask, R.id.askq_send);
		waitFor("my question", () -> list.getAdapter().getCount() == 1);
		assertEquals("提问成功，小吉老师会尽快回答", ShadowToast.getTextOfLatestToast());
		assertEquals("等待回答…", row(list, 0, "answer_show"));

		admin("answer", "answerid=" + row(list, 0, "answerid") + "&content=" + URLEncoder.encode("真丝建议手洗或干洗", "UTF-8"));
		// what MessageService sends when the Q&A push arrives
		ask.sendBroadcast(new Intent("推送问答消息给问答界面"));
		waitFor("the answer", () -> "答：真丝建议手洗或干洗".equals(row(list, 0, "answer_show")));
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		waitFor("the recommendation", () -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void teacherPagesShowRecommendedThenAllAnswers() {
		JiTeacherActivity teacher = open(new Intent(RuntimeEnvironment.getApplication(), JiTeacherActivity.class));
		ViewPager pager = (ViewPager) teacher.findViewById(R.id.pager);
		waitFor("the teacher page", () -> shown(teacher, 0).startsWith("问：羽绒服可以水洗吗？"));
		click(teacher, R.id.radio1);
		assertEquals(1, pager.getCurrentItem());
		waitFor("the Q&A page", () -> shown(teacher, 1).contains("问：真丝衣物怎么洗？"));
	}

	/** The questions shown on a pager page (its fragment carries the FragmentPagerAdapter's tag). */
	static String shown(JiTeacherActivity teacher, int page) {
		Fragment f = teacher.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		StringBuilder b = new StringBuilder();
		ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.teacher_list);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			b.append(row(list, i, "question_show")).append('\n');
		}
		return b.toString();
	}
}
