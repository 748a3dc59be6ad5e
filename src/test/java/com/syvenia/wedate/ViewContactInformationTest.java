/*
 * Robolectric tests that drive ViewContactInformation as a user would, against a local StubServer
 * on a free port. They check the screen's views, the friend table, the images cached under
 * savePath, the "UPdateall" broadcast and what the stub saved into a temporary store folder.
 * HttpConnService's worker is a real thread and results reach the main looper, so checks poll with
 * waitFor while draining that looper. Each test starts signed in as "me" with the "server" setting
 * aimed at the stub, and serve can restart the stub on other data in the middle of a test.
 */
package com.syvenia.wedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvenia.common.util.Constants;
import com.syvenia.db.Friend;
import com.syvenia.db.FriendDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Each job of the profile screen, opened as the app opens it, against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewContactInformationTest {
	/**
	 * A fresh folder for each test, deleted afterwards; it holds the stub's store and any data
	 * made for a single test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private File store;

	@Before
	public void startServer() throws IOException {
		// The stub writes what it receives here, and stored() reads it back.
		store = folder.newFolder("store");
		serve(new File("stubs/data"));
		// MyProfile's listener turns this into user "me", so posted friend lists are stored as
		// "friendlist_me".
		settings().edit().putString("userid", "me").commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Stops any earlier stub so that only one runs. Port 0 lets the system pick a free port, which
	 * goes into the "server" setting that HttpConnService reads on each request.
	 */
	private void serve(File data) throws IOException {
		if (server != null) {
			server.stop(0);
		}
		server = StubServer.start(0, data, store);
		settings().edit().putString("server", "http://localhost:" + server.getAddress().getPort()).commit();
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Polls up to 500 times, 20 ms apart, about 10 seconds in all. Idling the main looper each
	 * round runs what was posted to it, and the final check fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * setup() takes the screen through create, start and resume. A null friend leaves the extra
	 * out, as the tests do for contacts already in the friend table.
	 */
	private static ActivityController<ViewContactInformation> open(String contactid, Friend friend) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactInformation.class).putExtra("contactid", contactid);
		if (friend != null) {
			intent.putExtra("friend", friend);
		}
		return Robolectric.buildActivity(ViewContactInformation.class, intent).setup();
	}

	/**
	 * The name arrives with the downloaded profile, so seeing it means the profile has been shown.
	 */
	private static ViewContactInformation shown(String contactid, Friend friend, String name) throws InterruptedException {
		ViewContactInformation screen = open(contactid, friend).get();
		waitFor(() -> text(screen, R.id.tv_name).equals(name));
		return screen;
	}

	/**
	 * Waits for three children with the last one's background set. The photos are children 1 and
	 * 2, which opensEachPhotoLarge clicks.
	 */
	private static ViewContactInformation withPhotos(ActivityController<ViewContactInformation> controller) throws InterruptedException {
		ViewGroup photos = (ViewGroup) controller.get().findViewById(R.id.add_linearlayout);
		waitFor(() -> photos.getChildCount() == 3 && photos.getChildAt(2).getBackground() != null);
		return controller.get();
	}

	/**
	 * Clicks a button of the latest dialog, runs what the click posted, and checks that the dialog
	 * closed.
	 */
	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int visibility(ViewContactInformation screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static FriendDao dao() {
		return MyProfile.getInstance().frienddao;
	}

	private static File cached(String name) {
		return new File(HttpConnService.getInstance().savePath, name);
	}

	/**
	 * Returns an empty string while the file doesn't exist, so waitFor keeps polling instead of
	 * failing.
	 */
	private String stored(String name) {
		try {
			return new String(Files.readAllBytes(new File(store, name).toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * True once any broadcast so far in this test had the action "UPdateall".
	 */
	private static boolean broadcastUpdateAll() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "UPdateall".equals(i.getAction()));
	}

	@Test
	public void opensWithAddOnlyForNonFriendsAndBlacklisted() {
		// With a stranger extra and no row, add shows and report and blacklist don't.
		ViewContactInformation stranger = open("1001", new Friend("1001", Constants.StrangerType, "1", "0")).get();
		assertEquals(View.VISIBLE, visibility(stranger, R.id.addbutton));
		assertEquals(View.GONE, visibility(stranger, R.id.reportabuse));
		assertEquals(View.GONE, visibility(stranger, R.id.blacklist));
		dao().insertFriend(new Friend("1001", Constants.FriendType, "1", "0"));
		// With a FriendType row and no extra, add hides and report shows.
		ViewContactInformation friend = open("1001", null).get();
		assertEquals(View.GONE, visibility(friend, R.id.addbutton));
		assertEquals(View.VISIBLE, visibility(friend, R.id.reportabuse));
		dao().updateFriend(new Friend("1001", Constants.BlockType, "1", "0"));
		// A BlockType row lets a stranger extra show add again.
		assertEquals(View.VISIBLE, visibility(open("1001", new Friend("1001", Constants.StrangerType, "1", "0")).get(), R.id.addbutton));
	}

	@Test
	public void showsEachFieldFromTheStringListsOrNotSet() throws InterruptedException {
		// Speak "1;2" and learn "3" come from the extra and show as "English,Chinese" and
		// "Spanish"; the other fields come from the stub's profile for 1001.
		ViewContactInformation anna = shown("1001", new Friend("1001", Constants.StrangerType, "1;2", "3"), "Anna");
		int[] ids = {R.id.contacttitle, R.id.friend_describe, R.id.tv_age, R.id.tv_gender, R.id.tv_height, R.id.tv_seat, R.id.tv_education,
				R.id.tv_birthday, R.id.tv_hunyinzhuangkuang, R.id.tv_speak, R.id.tv_learn, R.id.tv_food, R.id.tv_movie, R.id.tv_book,
				R.id.tv_yuexin, R.id.tv_car, R.id.tv_age_group, R.id.tv_suozaidi, R.id.tv_shengaoyaoqiu, R.id.tv_xueliyaoqiu, R.id.tv_ischild};
		String[] expected = {"Anna", "Likes long walks by the sea", "30yrs", "Female", "168cm", "France", "Bachelor",
				"1996-05-14", "Never married", "English,Chinese", "Spanish", "Italian,Japanese", "Drama", "Not set",
				"3000-5000", "Not set", "28 yrs-40 yrs", "France", "170 cm-Any", "Not set", "Yes"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(anna, ids[i]));
		}
		// Ben's speak and learn of "0", and each field listed below, must show "Not set", while
		// his gender still shows.
		ViewContactInformation ben = shown("1002", new Friend("1002", Constants.StrangerType, "0", "0"), "Ben");
		assertEquals("Male", text(ben, R.id.tv_gender));
		int[] unset = {R.id.tv_age, R.id.tv_height, R.id.tv_birthday, R.id.tv_speak, R.id.tv_learn, R.id.tv_sport, R.id.tv_house,
				R.id.tv_age_group, R.id.tv_shengaoyaoqiu, R.id.tv_ischild};
		for (int id : unset) {
			assertEquals("Not set", text(ben, id));
		}
	}

	@Test
	public void downloadsAvatarAndPhotosOrSaysThereAreNone() throws InterruptedException {
		ViewContactInformation anna = withPhotos(open("1001", new Friend("1001", Constants.StrangerType, "1", "0")));
		// The avatar and both photos are saved under savePath with their "_small.png" names.
		assertTrue(cached("profilepic_1001_small.png").exists() && cached("p1001a_small.png").exists() && cached("p1001b_small.png").exists());
		assertTrue(anna.findViewById(R.id.contact_userhead).getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, visibility(anna, R.id.notphotos));
		// A contact without photos shows notphotos.
		ViewContactInformation ben = shown("1002", new Friend("1002", Constants.StrangerType, "0", "0"), "Ben");
		assertEquals(View.VISIBLE, visibility(ben, R.id.notphotos));
	}

	@Test
	public void opensEachPhotoLarge() throws InterruptedException {
		ViewContactInformation anna = withPhotos(open("1001", new Friend("1001", Constants.StrangerType, "1", "0")));
		ViewGroup photos = (ViewGroup) anna.findViewById(R.id.add_linearlayout);
		String[] names = {"p1001a_large.png", "p1001b_large.png"};
		for (int i = 0; i < names.length; i++) {
			// Each click starts PhotosActivity with the large name, and the new screen downloads
			// it because no such file is cached yet.
			photos.getChildAt(i + 1).performClick();
			Intent started = shadowOf(anna).getNextStartedActivity();
			assertEquals(names[i], started.getStringExtra("bigpath"));
			PhotosActivity large = Robolectric.buildActivity(PhotosActivity.class, started).setup().get();
			// PhotosActivity's content view is the bare ImageView, so it is child 0 of
			// android.R.id.content.
			ImageView photo = (ImageView) ((ViewGroup) large.findViewById(android.R.id.content)).getChildAt(0);
			waitFor(() -> photo.getDrawable() != null);
			assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
			assertTrue(cached(names[i]).exists());
		}
	}

	@Test
	public void backDeletesTheCachedImagesOfANonFriend() throws InterruptedException {
		ViewContactInformation anna = withPhotos(open("1001", new Friend("1001", Constants.StrangerType, "1", "0")));
		// Leaving a non-friend's screen finishes it, deletes its cached small images and sends
		// "UPdateall".
		anna.findViewById(R.id.vci_back_btn).performClick();
		assertTrue(anna.isFinishing());
		assertFalse(cached("profilepic_1001_small.png").exists() || cached("p1001a_small.png").exists() || cached("p1001b_small.png").exists());
		assertTrue(broadcastUpdateAll());
	}

	@Test
	public void systemBackDeletesNothingOutsideSavePath() throws Exception {
		File data = folder.newFolder("data");
		new File(data, "profiles").mkdirs();
		// A profile whose photonames is "../outside" makes a derived image name point one folder
		// above savePath.
		Files.write(new File(data, "profiles/9.json").toPath(), "{\"nickname\": \"Eve\", \"photonames\": \"../outside\"}".getBytes());
		serve(data);
		File outside = new File(HttpConnService.getInstance().savePath, "../outside_small.png");
		// Both files exist before leaving: one above savePath that must survive, and the contact's
		// avatar, which must be deleted.
		assertTrue(outside.createNewFile() && cached("profilepic_9_small.png").createNewFile());
		shown("9", new Friend("9", Constants.StrangerType, "0", "0"), "Eve").onBackPressed();
		assertTrue(outside.exists());
		assertFalse(cached("profilepic_9_small.png").exists());
		assertTrue(broadcastUpdateAll());
	}

	@Test
	public void updatesReachOnlyOpenScreensOfThatContact() throws InterruptedException {
		ActivityController<ViewContactInformation> first = open("1001", new Friend("1001", Constants.StrangerType, "1", "0"));
		ViewGroup photos = (ViewGroup) withPhotos(first).findViewById(R.id.add_linearlayout);
		// Ben's update carries another contactid, so the 1001 screen's photos stay at three.
		shown("1002", new Friend("1002", Constants.StrangerType, "0", "0"), "Ben");
		assertEquals(3, photos.getChildCount());
		// Destroyed before a second 1001 screen opens; the update for the new screen must not add
		// photos to the old one.
		first.pause().stop().destroy();
		withPhotos(open("1001", new Friend("1001", Constants.StrangerType, "1", "0")));
		assertEquals(3, photos.getChildCount());
	}

	@Test
	public void addsToFriendsAndSendsTheList() throws InterruptedException {
		ViewContactInformation ben = shown("1002", new Friend("1002", Constants.StrangerType, "0", "0"), "Ben");
		ben.findViewById(R.id.addbutton).performClick();
		// Cancelling the dialog adds no row.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(dao().getFriendByID("1002").isEmpty());
		ben.findViewById(R.id.addbutton).performClick();
		// List item 0 adds the contact as a friend, hides add, broadcasts and posts the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Constants.FriendType, dao().getFriendByID("1002").get(0).getFriendType());
		assertEquals(View.GONE, visibility(ben, R.id.addbutton));
		assertTrue(broadcastUpdateAll());
		waitFor(() -> stored("friendlist_me").equals("1002:1;"));
	}

	@Test
	public void addRefusesSelfAndExistingAndRetypesBlacklisted() throws InterruptedException {
		// Signed in as 1002, so opening 1002 shows the user's own profile, and adding it only
		// shows the caddy toast.
		settings().edit().putString("userid", "1002").commit();
		ViewContactInformation self = shown("1002", new Friend("1002", Constants.StrangerType, "0", "0"), "Ben");
		self.findViewById(R.id.addbutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.caddy), ShadowToast.getTextOfLatestToast());
		assertTrue(dao().getFriendByID("1002").isEmpty());

		// Both screens open before either adds. The second, picking item 1, finds the row the
		// first added, shows friendexist and leaves the type as FriendType.
		ViewContactInformation first = shown("1001", new Friend("1001", Constants.StrangerType, "1", "0"), "Anna");
		ViewContactInformation second = shown("1001", new Friend("1001", Constants.StrangerType, "1", "0"), "Anna");
		first.findViewById(R.id.addbutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		second.findViewById(R.id.addbutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.friendexist), ShadowToast.getTextOfLatestToast());
		assertEquals(Constants.FriendType, dao().getFriendByID("1001").get(0).getFriendType());

		// For a blocked row, item 1 turns it back into StrangerType, and the list sent for 1002
		// reflects that.
		dao().updateFriend(new Friend("1001", Constants.BlockType, "1", "0"));
		ViewContactInformation blocked = shown("1001", new Friend("1001", Constants.StrangerType, "1", "0"), "Anna");
		blocked.findViewById(R.id.addbutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Constants.StrangerType, dao().getFriendByID("1001").get(0).getFriendType());
		waitFor(() -> stored("friendlist_1002").equals("1001:2;"));
	}

	@Test
	public void blacklistAsksThenBlocksAndCloses() throws InterruptedException {
		dao().insertFriend(new Friend("1001", Constants.FriendType, "1", "0"));
		ViewContactInformation anna = shown("1001", null, "Anna");
		anna.findViewById(R.id.blacklist).performClick();
		// Cancelling keeps the friend and the screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Constants.FriendType, dao().getFriendByID("1001").get(0).getFriendType());
		assertFalse(anna.isFinishing());
		anna.findViewById(R.id.blacklist).performClick();
		// Confirming blocks the contact, closes the screen and posts the list.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Constants.BlockType, dao().getFriendByID("1001").get(0).getFriendType());
		assertTrue(anna.isFinishing());
		waitFor(() -> stored("friendlist_me").equals("1001:3;"));
		dao().insertFriend(new Friend("1003", Constants.FriendType, "1", "0"));
		// Not waiting for the profile, so blocking must also work before the profile has arrived.
		ViewContactInformation unanswered = open("1003", null).get();
		unanswered.findViewById(R.id.blacklist).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Constants.BlockType, dao().getFriendByID("1003").get(0).getFriendType());
		waitFor(() -> stored("friendlist_me").equals("1001:3;1003:3;"));
	}

	@Test
	public void reportAbuseSendsEachReportForThatFriend() throws InterruptedException {
		dao().insertFriend(new Friend("1001", Constants.FriendType, "1", "0"));
		ViewContactInformation anna = open("1001", null).get();
		anna.findViewById(R.id.reportabuse).performClick();
		// Report opens ReportDetil.
		Intent started = shadowOf(anna).getNextStartedActivity();
		assertEquals(ReportDetil.class.getName(), started.getComponent().getClassName());
		for (String reason : new String[]{"spam", "rude"}) {
			// The same intent is reused, so both reports name friend 1001.
			ReportDetil report = Robolectric.buildActivity(ReportDetil.class, started).setup().get();
			((EditText) report.findViewById(R.id.reason)).setText(reason);
			report.findViewById(R.id.send).performClick();
			assertTrue(report.isFinishing());
		}
		// The stub stores one tab-separated line per report, in order, which the single worker
		// thread keeps.
		waitFor(() -> stored("reports").equals("me\t1001\tspam\nme\t1001\trude\n"));
	}

	@Test
	public void samplesLargeAvatarsDownByPowersOfTwo() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 64x64 is 4096 pixels, already within 38400, so the result is 1.
		options.outWidth = options.outHeight = 64;
		assertEquals(1, Size.computeSampleSize(options, -1, 120 * 320));
		options.outWidth = options.outHeight = 400;
		assertEquals(4, Size.computeSampleSize(options, -1, 120 * 320));
		// A side bound of 150 stops at 2, since 400/4 = 100 would fall below it.
		assertEquals(2, Size.computeSampleSize(options, 150, 120 * 320));
		// Unknown bounds of -1 give a product of 1, so there is no sampling.
		options.outWidth = options.outHeight = -1;
		assertEquals(1, Size.computeSampleSize(options, -1, 120 * 320));
	}
}
