/*
 * Runs the app's post, topic, sport-tip and video screens end to end under Robolectric, checking
 * both what the screens show and what the server's commands report afterwards. Each test sets up
 * users and posts through Accounts and builds MainActivity. It then taps views and builds each
 * started screen with Screens.next, while Screens.waitUntil and Screens.settle run the main looper
 * until asynchronous replies have been handled. The private helpers below find views by id or by
 * visible text and climb from a view to its list row. They also read posts straight from a
 * ListView's adapter, tap pictures in the chooser and hand a finished activity's result back by
 * hand. The last of them writes real PNG files into the media store, so the picture chooser has
 * something to list.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvaria.app.go.entitys.Invitation;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.webinterface.video.BaseVideoJsInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 20-26: posts, topics, sport knowledge, videos. */
@RunWith(GoTestRunner.class)
public class PostJobsTest {

	/** Job 20: the discover tab lists every post; its followed page only those of followed users. */
	@Test
	public void discoverAndFollowedFeeds() {
		// Both posts are saved on the server before any screen opens: one by the user the viewer
		// will follow, one by a user the viewer never follows.
		User author = Accounts.loggedIn("作者甲");
		User stranger = Accounts.loggedIn("路人乙");
		post(author, "甲的晨跑");
		post(stranger, "乙的夜骑");
		User viewer = Accounts.loggedIn("看客丙");
		Accounts.call("command", "Save", "o", "Friend", "userId", "" + viewer.getId(), "friendId", "" + author.getId());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_find).performClick();
		// The wait ends only when both lv_discover lists exist and have loaded. The post each list
		// is checked for here is the opposite of the asserts below, so together they prove the
		// first list holds both posts and the second holds the author's but not the stranger's.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// views walks the whole decor view without checking visibility, so the followed
				// page's list is found even while its page is not shown; index 0 is simply the
				// first match in depth-first order.
				List<View> lists = views(main.getWindow().getDecorView(), R.id.lv_discover, new ArrayList<View>());
				return lists.size() == 2 && find(lists.get(0), "乙的夜骑") != null && find(lists.get(1), "甲的晨跑") != null;
			}
		});
		// The lists are looked up again because the ones inside the callable are local to it; find
		// reads the adapters, so posts not laid out on screen still count.
		List<View> lists = views(main.getWindow().getDecorView(), R.id.lv_discover, new ArrayList<View>());
		assertTrue(find(lists.get(0), "甲的晨跑") != null);
		assertTrue(find(lists.get(1), "乙的夜骑") == null);
	}

	/** Job 21: a post with a picture and topics, each pick replacing the one before, is stored and listed with its picture. */
	@Test
	public void publishPostWithPictureAndTopic() throws Exception {
		Accounts.loggedIn("发图者");
		// Two pictures of different widths, so their display names ("run300.png", "run120.png")
		// differ and the chooser lists two entries.
		picture(300, 200);
		picture(120, 80);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_publish).performClick();
		Activity appoint = Screens.next(main);
		Screens.settle();
		appoint.findViewById(R.id.tv_appoint_uploadp).performClick();
		final UploadPictureActivity upload = Screens.next(appoint);
		// two pictures picked, then the picker reopened from the plus tile (now the third) and the second unpicked
		pickPictures(upload, 0, 0, 1);
		pickPictures(upload, 2, 1);
		upload.findViewById(R.id.btn_location).performClick();
		// getNextStartedActivity consumes the SiteChooseActivity intent here without building it,
		// so the Screens.next(upload) call in the loop below gets the topic picker and not this
		// screen.
		assertEquals(SiteChooseActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
		// a topic picked, then the picker reopened and a second one added
		for (int row = 1; row < 3; row++) {
			upload.findViewById(R.id.btn_topic).performClick();
			final Activity topics = Screens.next(upload);
			final ListView list = (ListView) topics.findViewById(R.id.lv_topic);
			// Rows 1 and 2 are tapped below, so more than two children must have been laid out
			// before the click, or getChildAt(row) would return null.
			Screens.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getChildCount() > 2;
				}
			});
			// The row index serves as both position and id; row 1 is picked on the first pass and
			// row 2 on the second, each in a freshly opened picker.
			list.performItemClick(list.getChildAt(row), row, row);
			topics.findViewById(R.id.btn_right).performClick();
			// btn_right must have finished the picker; its result is then delivered to upload by
			// hand, since nothing routes it between the two separately built activities.
			returnResult(topics, upload);
		}
		((EditText) upload.findViewById(R.id.et_idea)).setText("今天跑了十公里");
		// Publishing is asynchronous: upload finishes itself only after the server replies, which
		// the wait below detects through isFinishing.
		upload.findViewById(R.id.btn_right).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		main.findViewById(R.id.btn_find).performClick();
		Screens.settle();
		// The first lv_discover in tree order is the discover page's list of all posts, the same
		// one checked first in discoverAndFollowedFeeds.
		final View feed = views(main.getWindow().getDecorView(), R.id.lv_discover, new ArrayList<View>()).get(0);
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(feed, "今天跑了十公里") != null;
			}
		});
		Invitation post = find(feed, "今天跑了十公里");
		// The stored topic field is both picked names joined by a comma in the order they were
		// picked, which shows the second pick added to the first.
		assertEquals("#晒出你的运动#,#周末去哪儿运动#", post.getTopic());
		// One image remains because, of the two pictures picked first, the second was tapped again
		// in the reopened chooser.
		assertEquals(1, post.getImages().split(",").length);
		// The text before the first "-" of the images field is fetched as a URL, and its content
		// type must be image/jpeg, although both pictures were written as PNG.
		HttpURLConnection image = (HttpURLConnection) new URL(post.getImages().split("-")[0]).openConnection();
		assertEquals("image/jpeg", image.getContentType());
	}

	/** Job 22: from the feed to a post's detail: praise, comment and collect, each counted once by the server. */
	@Test
	@Config(qualifiers = "h1600dp")
	public void postDetailPraiseCommentCollect() throws Exception {
		// The h1600dp qualifier gives a 1600dp-tall screen, so more of the feed and detail layouts
		// are laid out and shown, and the text lookups, which skip views that are not shown, can
		// find them.
		User author = Accounts.loggedIn("晒图人");
		// post returns the server's reply to Save, which serves as the post's id in the
		// ListCollectInvitation queries below.
		final String id = post(author, "周末爬山");
		Accounts.loggedIn("围观者");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_find).performClick();
		// waitFor gives the TextView holding the title; rowOf climbs to the row that is a direct
		// child of the ListView, and that row is clicked.
		rowOf(waitFor(main, "周末爬山")).performClick();
		// The detail screen may be started only after a reply, so the test waits with
		// peekNextStartedActivity, which leaves the intent in place for Screens.next to consume.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		final Activity detail = Screens.next(main);
		detail.findViewById(R.id.btn_praise).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(detail).contains("已有1人赞过");
			}
		});
		// the screen's first loads of the comments end before one is written, so their replies can't hide it
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(detail).contains("暂无评论");
			}
		});
		Screens.settle();
		// btn_comment is tapped before the text is set and sent, as a user opens the comment box
		// first.
		detail.findViewById(R.id.btn_comment).performClick();
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("山顶风景不错");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(detail).contains("山顶风景不错");
			}
		});
		detail.findViewById(R.id.btn_collect).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已收藏".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Both counts are checked together after the collect toast, so a reply arriving late that
		// double-counted the praise or the comment would fail here.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.texts(detail).contains("已有1人赞过") && Screens.texts(detail).contains("1评论");
			}
		});
		// The server's list for this post, queried with praise set to 1, must hold exactly one
		// entry after one praise and one collect.
		assertEquals(1, new JSONArray(Accounts.call("command", "ListCollectInvitation", "invitationId", id, "praise", "1")).length());
		// a second tap takes the praise and the collection back
		detail.findViewById(R.id.btn_praise).performClick();
		detail.findViewById(R.id.btn_collect).performClick();
		// The wait needs both the toast and an empty server list, because the toast may show
		// before the server has finished removing the entry.
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已取消收藏".equals(ShadowToast.getTextOfLatestToast())
						&& "[]".equals(Accounts.call("command", "ListCollectInvitation", "invitationId", id, "praise", "1"));
			}
		});
		assertTrue(Screens.texts(detail).contains("已有0人赞过"));
		// The same query without the praise argument is empty too, so nothing remains for this
		// post.
		assertEquals("[]", Accounts.call("command", "ListCollectInvitation", "invitationId", id));
	}

	/** Job 23: the hot topics from the home tab list a topic with posts; the topic opens its posts. */
	@Test
	@Config(qualifiers = "h1600dp")
	public void hotTopicsAndTheirPosts() {
		User author = Accounts.loggedIn("话题人");
		// The topic name embeds the characters from index 7 on of a number from Accounts.newTel,
		// which makes it differ from topics used elsewhere as long as that tail differs; waitFor
		// then matches only this topic's row.
		String topic = "#夜跑" + Accounts.newTel().substring(7) + "#";
		// Both posts are saved directly with nameList set to the topic, so the hot-topic list has
		// a topic with two posts to show.
		Accounts.call("command", "Save", "o", "Invitation", "userId", "" + author.getId(), "idea", "环湖夜跑", "nameList", topic);
		Accounts.call("command", "Save", "o", "Invitation", "userId", "" + author.getId(), "idea", "再跑一圈", "nameList", topic);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets the home tab's first loads arrive before iv_hot_topic is tapped.
		Screens.settle();
		main.findViewById(R.id.iv_hot_topic).performClick();
		final Activity topics = Screens.next(main);
		waitFor(topics, topic).performClick();
		Activity posts = Screens.next(topics);
		waitFor(posts, "环湖夜跑");
		// The posts screen takes the topic, hashes included, as its title.
		assertEquals(topic, posts.getTitle().toString());
		assertTrue(Screens.texts(posts).contains("再跑一圈"));
	}

	/** Job 24: the sport tips open from the discover tab and each opens its detail. */
	@Test
	@Config(qualifiers = "h1600dp")
	public void sportKnowledge() {
		Accounts.loggedIn("求知者");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_find).performClick();
		Screens.settle();
		main.findViewById(R.id.rel_sport_recommend).performClick();
		final Activity tips = Screens.next(main);
		// The tip's title must come from the tips screen's own loaded data; nothing in this test
		// creates it.
		rowOf(waitFor(tips, "跑步前后怎样拉伸")).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(tips).peekNextStartedActivity() != null;
			}
		});
		Activity detail = Screens.next(tips);
		// The exact class is checked, so the row click must open SportKnowDetailsActivity and not
		// some other screen that shows the same title.
		assertEquals(SportKnowDetailsActivity.class, detail.getClass());
		assertTrue(Screens.texts(detail).contains("跑步前后怎样拉伸"));
	}

	/** Job 25: own posts and collected posts (one of each removed by a long press), and another user's posts. */
	@Test
	@Config(qualifiers = "h1600dp")
	public void ownCollectedAndOthersPosts() throws Exception {
		User other = Accounts.loggedIn("别人");
		String othersPost = post(other, "别人的好文");
		User me = Accounts.loggedIn("自己");
		post(me, "我的第一条");
		// The server records that the current user collected the other user's post; this is the
		// only entry the collected list should show.
		Accounts.call("command", "InvitationCollection", "userId", "" + me.getId(), "invitationId", othersPost);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_me).performClick();
		Screens.settle();
		main.findViewById(R.id.tv_find).performClick();
		final Activity mine = Screens.next(main);
		rowOf(waitFor(mine, "我的第一条")).performLongClick();
		// The long press opens a dialog, and its btn_cancel view performs the removal here, as the
		// wait and the server check below show.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Screens.texts(mine).contains("我的第一条");
			}
		});
		// The server's own list of this user's posts must be empty, so the removal reached the
		// server and did not merely hide the row.
		assertEquals("[]", Accounts.call("command", "List", "o", "Invitation", "userId", "" + me.getId()));
		// btn_collect is looked up in main, the activity that opened the list of own posts, and
		// the collected list is built from main's next started intent.
		main.findViewById(R.id.btn_collect).performClick();
		final Activity collected = Screens.next(main);
		rowOf(waitFor(collected, "别人的好文")).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Screens.texts(collected).contains("别人的好文");
			}
		});
		assertEquals("[]", Accounts.call("command", "CollectionInvitationList", "userId", "" + me.getId()));
		main.findViewById(R.id.btn_find).performClick();
		Screens.settle();
		// The avatar inside the other user's post row opens that user's page; the activity start
		// may wait for a reply, hence the wait below.
		rowOf(waitFor(main, "别人的好文")).findViewById(R.id.iv_avatar).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Activity page = Screens.next(main);
		page.findViewById(R.id.tv_find).performClick();
		// The other user's page opens their list of posts through tv_find, the same id used for
		// one's own list above.
		waitFor(Screens.next(page), "别人的好文");
	}

	/** Job 26: a video recorded with the camera is previewed, uploaded, listed among the challenges and opened. */
	@Test
	public void recordUploadAndListVideo() throws Exception {
		// External storage is marked mounted so the camera screen can write its recording; other
		// states may keep the app from recording.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Accounts.loggedIn("拍客");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_publish).performClick();
		Activity appoint = Screens.next(main);
		Screens.settle();
		appoint.findViewById(R.id.tv_upload_video).performClick();
		final Activity list = Screens.next(appoint);
		// The challenge list is a WebView; its shadow records the last loaded URL and the
		// JavaScript interfaces added, both used after the upload.
		final ShadowWebView web = shadowOf((WebView) list.findViewById(R.id.wv_challenge_list));
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return web.getLastLoadedUrl() != null;
			}
		});
		list.findViewById(R.id.tv_create_video).performClick();
		final Activity camera = Screens.next(list);
		// Recording runs asynchronously; iv_video_next becomes enabled only once the camera screen
		// allows moving on.
		camera.findViewById(R.id.iv_begin).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return camera.findViewById(R.id.iv_video_next).isEnabled();
			}
		});
		camera.findViewById(R.id.iv_video_next).performClick();
		Activity preview = Screens.next(camera);
		// the device's decoder gives the recorded video's first frame
		ShadowMediaMetadataRetriever.addFrame(preview.getIntent().getStringExtra("file_path"), 1,
				Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888));
		// The frame registered above for the preview's file_path is what the decoder returns for
		// that file from here on.
		preview.findViewById(R.id.rl_next).performClick();
		final Activity upload = Screens.next(preview);
		((EditText) upload.findViewById(R.id.et_idea)).setText("单杠挑战");
		upload.findViewById(R.id.btn_right).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		// The list page is fetched again over HTTP from its last loaded URL, so it includes the
		// video just uploaded. The HTML is split at each "<div", and the last piece containing the
		// idea wins.
		String entry = null;
		for (String part : get(web.getLastLoadedUrl()).split("<div")) {
			entry = part.contains("单杠挑战") ? part : entry;
		}
		// The pattern captures the number and the quoted text of a getVideoDetail(123,'abc') call
		// in that piece. If no piece contained the idea, entry stays null and matcher throws a
		// NullPointerException instead of failing the assert.
		Matcher link = Pattern.compile("getVideoDetail\\((\\d+),'([^']+)'\\)").matcher(entry);
		assertTrue(link.find());
		((BaseVideoJsInterface) web.getJavascriptInterface("torvaria")).getVideoDetail(Integer.parseInt(link.group(1)),
				link.group(2));
		// getVideoDetail is called directly on the interface registered as "torvaria", as the
		// page's link would call it; settle lets the detail activity it starts be recorded on
		// list.
		Screens.settle();
		Activity detail = Screens.next(list);
		// The detail page is fetched over HTTP as well and must mention the idea.
		String page = get(shadowOf((WebView) detail.findViewById(R.id.wv_challenge_detail)).getLastLoadedUrl());
		assertTrue(page.contains("单杠挑战"));
		// The first video tag's src must be served as video/mp4.
		Matcher video = Pattern.compile("<video controls src=\"([^\"]+)\"").matcher(page);
		assertTrue(video.find());
		assertEquals("video/mp4", new URL(video.group(1)).openConnection().getContentType());
	}

	/**
	 * The "\A" delimiter matches only at the start of input, so next() returns the whole response
	 * body as one token; an empty body makes next() throw.
	 */
	private static String get(String url) throws Exception {
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Waits until a screen shows this text, and gives the view showing it. */
	private static TextView waitFor(final Activity activity, final String text) {
		// found is shared across polls, but every poll before the successful one adds nothing, so
		// found.get(0) is the first matching view in depth-first order from the poll that
		// succeeded.
		final List<TextView> found = new ArrayList<TextView>();
		Screens.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !textViews(activity.getWindow().getDecorView(), text, found).isEmpty();
			}
		});
		return found.get(0);
	}

	private static List<TextView> textViews(View view, String text, List<TextView> found) {
		// The match is a substring match and needs isShown, so the view and all its ancestors must
		// be visible; a longer text containing the wanted one also matches.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			textViews(((ViewGroup) view).getChildAt(i), text, found);
		}
		return found;
	}

	/** The list row holding this view. */
	private static View rowOf(View view) {
		// The climb stops at the row whose parent is the ListView. For a view outside any
		// ListView, it reaches the window's root, whose parent is not a View, and the cast throws.
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Opens the picture picker from this tile, taps these pictures and completes. */
	private static void pickPictures(UploadPictureActivity upload, int tile, int... pictures) {
		((ViewGroup) ((ViewGroup) upload.findViewById(R.id.ll_picture_container)).getChildAt(0)).getChildAt(tile).performClick();
		// The tile tap must start the chooser, which Screens.next builds with the intent the tile
		// sent.
		Activity choose = Screens.next(upload);
		GridView grid = (GridView) choose.findViewById(R.id.reader_gv_pictures);
		for (int picture : pictures) {
			// Grid child indexes are used as positions and ids, which holds while the grid shows
			// its first items; a picture not laid out would give a null child.
			grid.performItemClick(grid.getChildAt(picture), picture, picture);
		}
		// The complete button must finish the chooser, or returnResult's assert fails.
		choose.findViewById(R.id.reader_btn_complete).performClick();
		returnResult(choose, upload);
	}

	private static void returnResult(Activity from, Activity to) {
		// Robolectric doesn't deliver a result between separately built activities, so from's
		// result code and data are handed to the request that to started for a result. That
		// pending request must be the one that started from.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	/** Puts a PNG of this size among the device's pictures, as a camera or a download would. */
	private static void picture(int width, int height) throws Exception {
		// The display name is "run" plus the width, so picture(300, 200) gives "run300.png"; two
		// pictures of the same width would share a name.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "run" + width + ".png");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The inserted row's DATA column gives the file path the media store assigned, and the PNG
		// is written there so the chooser finds a real image.
		Cursor cursor = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		File file = new File(cursor.getString(0));
		cursor.close();
		// The folder of that path may not exist yet, and FileOutputStream would fail without it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		out.close();
	}

	private static String post(User user, String idea) {
		// The server's reply text to Save is returned unchanged; callers use it as the post's id.
		return Accounts.call("command", "Save", "o", "Invitation", "userId", "" + user.getId(), "idea", idea);
	}

	private static List<View> views(View view, int id, List<View> found) {
		// Unlike textViews, this collects matches whether shown or not, depth-first, into the
		// shared found list, which is also returned.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
		return found;
	}

	/** The post with this title that a list holds, from its adapter (rows below the screen's end are not laid out). */
	private static Invitation find(View list, String title) {
		// Rows are read from the adapter and not from child views, so posts not laid out still
		// count; the view must be a ListView, or the cast throws.
		Adapter adapter = ((ListView) list).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not Invitation are skipped, the title must match exactly, and the
			// first match wins; no match gives null.
			if (adapter.getItem(i) instanceof Invitation && title.equals(((Invitation) adapter.getItem(i)).getTitle())) {
				return (Invitation) adapter.getItem(i);
			}
		}
		return null;
	}
}
