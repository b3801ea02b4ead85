/*
 * Covers TucaoActivity's lists of evaluations and feedback topics, reached from an app link, a
 * push message or directly, and SendTucaoActivity posting text with photos. TucaoActivity's list
 * depends on its "from" and "listtype" extras ("pingjia" with "2", "tucao" with "3", or a
 * housekeeping id given by the evaluate link). openList returns only after rows have loaded, while
 * empty lists are opened with open and awaited by other views. Photos reach SendTucaoActivity by
 * answering its album or camera Intent through receiveResult with a JPEG written by ImageIO, and
 * every test starts logged out on a freshly started backend.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.h.app.ui.push.PushMessageActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Feedback topics and replies, and posting feedback with photos. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest extends AppTestSupport {

	@Before
	public void freshBackend() throws Exception {
		startBackend();
		logOut();
	}

	static TucaoActivity openList(Intent intent) {
		TucaoActivity a = open(intent);
		// openList waits for at least one data row, so it suits only lists that have data;
		// housekeeping 201 and the empty evaluation list are opened with open instead.
		waitFor("topics", () -> dataRows(list(a)) > 0);
		return a;
	}

	@Test
	public void housekeepingReviewsOpenFromTheHomePagesLink() {
		TucaoActivity a = openList(link("housekeepingevaluate:202"));
		assertEquals("评价", text(a, R.id.topbar_title));
		assertEquals(1, dataRows(list(a)));
		// ev_count shows the single evaluation, which carries a reply and a full 5-star rating.
		assertEquals("1", text(a, R.id.ev_count));
		assertEquals("油烟机洗得像新的一样", rowText(list(a), 0, R.id.tv_reply_info_pj));
		assertEquals("谢谢您的好评！", rowText(list(a), 0, R.id.tv_reply_info));
		assertEquals(5f, ((RatingBar) row(list(a), 0).findViewById(R.id.rate)).getRating(), 0);
		TucaoActivity none = open(link("housekeepingevaluate:201"));
		// 201 has no rows, so the test waits for ev_can to show before reading its count of "0".
		waitFor("201's count", () -> shown(none, R.id.ev_can));
		assertEquals("0", text(none, R.id.ev_count));
		assertEquals(0, dataRows(list(none)));
	}

	@Test
	public void tucaoReplyMessageOpensTheTopicsAndOneTopicWithItsReply() {
		receive(5, "您的吐槽有了回复", "", "");
		PushMessageActivity msgs = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		// Position getHeaderViewsCount() is the first data row, because ListView positions count
		// header views first.
		list(msgs).performItemClick(null, list(msgs).getHeaderViewsCount(), 0);
		TucaoActivity a = openList(nextStarted(msgs));
		assertEquals("吐槽", text(a, R.id.topbar_title));
		assertEquals("希望周末也能上门取件", rowText(list(a), 0, R.id.tv_title));
		// tv_more is VISIBLE in the topic list but INVISIBLE once a single topic is opened with
		// its reply.
		assertEquals(View.VISIBLE, row(list(a), 0).findViewById(R.id.tv_more).getVisibility());

		list(a).performItemClick(null, list(a).getHeaderViewsCount(), 0);
		TucaoActivity one = openList(nextStarted(a));
		assertEquals(1, dataRows(list(one)));
		assertEquals("周末已开通上门取件，欢迎预约。", rowText(list(one), 0, R.id.tv_reply_info_pj));
		assertEquals(View.INVISIBLE, row(list(one), 0).findViewById(R.id.tv_more).getVisibility());
	}

	/** A photo in the file, as a camera or the gallery leaves it. */
	static File photo(File f) throws Exception {
		// A 640x480 RGB image is written because ImageIO's JPEG writer does not take an alpha
		// channel.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Taps the add tile and picks a photo from the album (button1) or takes one with the camera (button2). */
	static void addPhoto(SendTucaoActivity s, int button) throws Exception {
		ViewGroup can = (ViewGroup) s.findViewById(R.id.image_can);
		// The add tile is the last child of image_can.
		can.getChildAt(can.getChildCount() - 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Intent pick = shadowOf(s).getNextStartedActivity();
		Intent result = null;
		// For the camera, the JPEG is written where EXTRA_OUTPUT points, mapping the Uri path's
		// "/external/" prefix onto external storage, e.g. "/external/a.jpg" becomes a.jpg there,
		// and the result Intent stays null. For the album, the result's data is the file's Uri.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pick.getAction())) {
			Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			photo(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())));
		} else {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			result = new Intent().setData(Uri.fromFile(photo(new File(s.getCacheDir(), "album.jpg"))));
		}
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, result);
		// Idling the looper lets the activity handle the result and add the thumbnail before the
		// caller counts children.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postedFeedbackWithTwoPhotosShowsAfterTheListReloads() throws Exception {
		login();
		TucaoActivity a = openList(new Intent(RuntimeEnvironment.getApplication(), TucaoActivity.class)
				.putExtra("from", "tucao").putExtra("listtype", "3"));
		click(a, R.id.topbar_right);
		SendTucaoActivity s = open(nextStarted(a));
		((EditText) s.findViewById(R.id.feedback_info)).setText("取件很快，点赞");
		addPhoto(s, R.id.button1);
		addPhoto(s, R.id.button2);
		// Two photos plus the add tile make three children.
		assertEquals(3, ((ViewGroup) s.findViewById(R.id.image_can)).getChildCount());
		click(s, R.id.feedback_submit);
		waitFor("posted", s::isFinishing);

		returnResult(a, s);
		// After the result is returned, the list reloads to two rows with the new post first.
		waitFor("reloaded", () -> dataRows(list(a)) == 2);
		View mine = row(list(a), 0);
		assertEquals("取件很快，点赞", ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
		ViewGroup imgs = (ViewGroup) mine.findViewById(R.id.tc_imgs_can);
		assertEquals(2, imgs.getChildCount());
		imgs.performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		// Tapping the image container starts a gallery whose "imgs" extra is a JSON array of both
		// photos, and it opens on "1/2".
		assertEquals(2, new JSONArray(gallery.getStringExtra("imgs")).length());
		assertEquals("1/2", text(open(gallery), R.id.topbar_title));
	}

	@Test
	public void atMostThreePhotosAndTheAddTileReturnsAfterADelete() throws Exception {
		login();
		SendTucaoActivity s = Robolectric.buildActivity(SendTucaoActivity.class).setup().get();
		ViewGroup can = (ViewGroup) s.findViewById(R.id.image_can);
		for (int i = 0; i < 3; i++) addPhoto(s, R.id.button1);
		// Three photos leave no add tile; deleting one brings the tile back and adding another
		// fills it again, so the count stays 3 throughout.
		assertEquals(3, can.getChildCount());
		can.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(3, can.getChildCount());
		addPhoto(s, R.id.button2);
		assertEquals(3, can.getChildCount());

		((EditText) s.findViewById(R.id.feedback_info)).setText("");
		click(s, R.id.feedback_submit);
		// Empty text is refused with a toast and nothing is posted.
		assertEquals("填点内容再吐吧！", toast());
	}

	@Test
	public void topicsComeTenAPageUntilTheLastPage() throws Exception {
		login();
		// Eleven new topics plus the existing one make 12: the first page holds 10, newest first,
		// so "第11条" is row 0.
		for (int i = 1; i <= 11; i++) call("topic!addtopic", "title", "第" + i + "条", "content", "第" + i + "条");
		TucaoActivity a = openList(new Intent(RuntimeEnvironment.getApplication(), TucaoActivity.class)
				.putExtra("from", "tucao").putExtra("listtype", "3"));
		assertEquals(10, dataRows(list(a)));
		int footers = list(a).getFooterViewsCount();
		assertEquals("第11条", rowText(list(a), 0, R.id.tv_title));
		a.loadMore();
		// The second page adds the last 2 rows and removes one footer view, and the existing topic
		// ends up at index 11.
		waitFor("page 2", () -> dataRows(list(a)) == 12);
		assertEquals(footers - 1, list(a).getFooterViewsCount());
		assertEquals("希望周末也能上门取件", rowText(list(a), 11, R.id.tv_title));
		a.loadMore();
		shadowOf(Looper.getMainLooper()).idle();
		// A further loadMore adds no rows once the last page is in.
		assertEquals(12, dataRows(list(a)));
	}

	@Test
	public void emptyListSaysSoAndPostingNeedsALogin() {
		TucaoActivity a = open(new Intent(RuntimeEnvironment.getApplication(), TucaoActivity.class)
				.putExtra("from", "pingjia").putExtra("listtype", "2"));
		// The listtype "2" evaluation list has no data, so its empty_text is what is awaited.
		waitFor("empty", () -> "暂无评价！".equals(text(a, R.id.empty_text)));
		TucaoActivity t = openList(new Intent(RuntimeEnvironment.getApplication(), TucaoActivity.class)
				.putExtra("from", "tucao").putExtra("listtype", "3"));
		click(t, R.id.topbar_right);
		assertEquals(LoginActivity.class.getName(), screen(nextStarted(t)));
		// Logged out, topbar_right starts LoginActivity and nothing after it.
		assertNull(shadowOf(t).getNextStartedActivity());
	}
}
