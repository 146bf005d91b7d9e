/*
 * Runs each account flow through the real screens under Robolectric, starting from a newly
 * launched main activity. A screen is opened by clicking a view and building the activity from the
 * intent its caller recorded. Screen keeps that controller and intent so back() can destroy the
 * child, hand its result code and data to the parent and resume the parent, rebuilding the
 * activity stack by hand. Accounts are made directly through HttpMgr.register with random phone
 * numbers, SMS codes are read from the SMSSDK log tag, and toasts are read through their TextView.
 */
package com.seldato.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.app.AppLauncher;
import com.obletro.object.ui.activity.music.Shouchang;
import com.obletro.object.ui.activity.video.VideoCollectActivity;
import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.mgr.HttpMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

/**
 * The account jobs, each from the app's start against the market server: register, log out and in,
 * a wrong password, a forgotten password, password and nickname changes, the avatar, feedback, the
 * empty-field prompts and the collect dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Shared by every test. newPhone draws nine random digits from it.
	 */
	private static final Random RANDOM = new Random();
	/** Generous: answers from the loopback server normally take milliseconds. */
	private static final long WAIT = 20000;
	/**
	 * Launched again before each test. Every flow opens its account screen from here.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		main = AppLauncher.launchMain();
	}

	@Test
	public void registerANewPhoneWithItsCodeAndBeLoggedIn() throws Exception {
		String phone = newPhone();
		Screen account = open(main, Rm.id.left_menu_btn);
		Screen register = open(account.get(), Rm.id.register);
		type(register, Rm.id.ph, phone);
		type(register, Rm.id.pw, "secret1");
		// getCode must be clicked before smsCode() reads the log, since the code is only logged
		// once it has been sent.
		click(register, Rm.id.getCode);
		type(register, Rm.id.code, smsCode());
		// No idle follows this click, so the phone field can be changed before the queued
		// confirmation runs. The idle two lines down lets it finish.
		register.get().findViewById(Rm.id.register).performClick();
		type(register, Rm.id.ph, newPhone()); // edited before the code is confirmed: the checked phone stays
		shadowOf(Looper.getMainLooper()).idle();

		waitFinished(register);
		back(register, account);
		assertTrue("result 102 closes the account screen", account.get().isFinishing());
		// The account screen finished on the result, so it is opened again from main to read the
		// logged-in state.
		account = open(main, Rm.id.left_menu_btn);
		assertEquals(View.VISIBLE, account.get().findViewById(Rm.id.userInfo).getVisibility());
		// The default nickname is 用户 followed by phone.substring(7), the last four of the eleven
		// digits; for 13012345678 that is 用户5678.
		assertEquals("用户" + phone.substring(7), text(account, Rm.id.nickname));
		assertEquals(phone, text(account, Rm.id.ph));
	}

	@Test
	public void aWrongSmsCodeRegistersNobody() throws Exception {
		String phone = newPhone();
		Screen register = open(open(main, Rm.id.left_menu_btn).get(), Rm.id.register);
		type(register, Rm.id.ph, phone);
		type(register, Rm.id.pw, "secret1");
		click(register, Rm.id.getCode);
		String code = smsCode();
		// Chooses a code that surely differs from the sent one: 1111 when the sent code is 0000,
		// and 0000 otherwise.
		type(register, Rm.id.code, code.equals("0000") ? "1111" : "0000");
		click(register, Rm.id.register);

		assertEquals(str(Rm.string.text_58), toast());
		assertFalse(register.get().isFinishing());
		// Asks the server directly, so the message shows that no account exists for the phone.
		assertEquals("该手机号未注册", HttpMgr.login(main, phone, "secret1").get("message"));
		// back() is not used for this screen, so it is closed by hand.
		register.close();
	}

	@Test
	public void logOutAndLogInAgain() throws Exception {
		String phone = registered("secret1");
		Screen account = open(main, Rm.id.left_menu_btn);
		// logIn closes the old account screen and returns a newly opened one, so the variable is
		// reassigned.
		account = logIn(account, phone, "secret1");
		assertEquals(phone, text(account, Rm.id.ph));

		Screen userset = open(account.get(), Rm.id.setbtn);
		click(userset, Rm.id.exit);
		assertEquals(str(Rm.string.text_63), toast());
		back(userset, account);
		assertEquals(View.VISIBLE, account.get().findViewById(Rm.id.userBtn).getVisibility());
		assertEquals(View.INVISIBLE, account.get().findViewById(Rm.id.userInfo).getVisibility());
		// Once logged out, the settings button shows the text_1 prompt instead of opening
		// settings.
		click(account, Rm.id.setbtn);
		assertEquals("logged out: the settings need a login", str(Rm.string.text_1), toast());

		account = logIn(account, phone, "secret1");
		assertEquals(View.VISIBLE, account.get().findViewById(Rm.id.userInfo).getVisibility());
		assertEquals(phone, text(account, Rm.id.ph));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		String phone = registered("secret1");
		Screen login = open(open(main, Rm.id.left_menu_btn).get(), Rm.id.login);
		type(login, Rm.id.ph, phone);
		type(login, Rm.id.pw, "secret2");
		click(login, Rm.id.login);

		// The wait is needed because the answer arrives asynchronously. Afterwards, no loginState
		// may be cached.
		assertTrue(AppLauncher.idleUntil(() -> "密码错误".equals(toast()), WAIT));
		assertFalse(login.get().isFinishing());
		assertNull(ACache.get(main).getAsStringDecryption("loginState"));
	}

	@Test
	public void resetAForgottenPasswordAndLogInWithTheNewOne() throws Exception {
		String phone = registered("secret1");
		Screen account = open(main, Rm.id.left_menu_btn);
		Screen login = open(account.get(), Rm.id.login);
		type(login, Rm.id.ph, phone);
		Screen one = open(login.get(), Rm.id.forgetPw);
		assertEquals("the phone is handed on", phone, text(one, Rm.id.ph));
		click(one, Rm.id.getCode);
		// The text_33 toast appears as soon as the code is requested.
		assertEquals(str(Rm.string.text_33), toast());
		type(one, Rm.id.code, smsCode());
		Screen two = open(one.get(), Rm.id.next);
		type(two, Rm.id.pw_01, "newpass1");
		type(two, Rm.id.pw_02, "newpass2");
		// Two different new passwords are refused with text_40. Retyping the second one to match
		// lets the request go out.
		click(two, Rm.id.ok);
		assertEquals(str(Rm.string.text_40), toast());
		type(two, Rm.id.pw_02, "newpass1");
		click(two, Rm.id.ok);

		// The reset finishes the whole chain. Each back() passes the result one screen down, and
		// the account screen stays open already showing the phone.
		waitFinished(two);
		back(two, one);
		back(one, login);
		back(login, account);
		assertFalse(account.get().isFinishing());
		assertEquals("the reset logs in", phone, text(account, Rm.id.ph));
		logOut(account);
		account = logIn(account, phone, "newpass1");
		assertEquals(phone, text(account, Rm.id.ph));
		// The old password now gets the server's wrong-password message.
		assertEquals("密码错误", HttpMgr.login(main, phone, "secret1").get("message"));
	}

	@Test
	public void changeNicknameAndPassword() throws Exception {
		String phone = registered("secret1");
		Screen account = logIn(open(main, Rm.id.left_menu_btn), phone, "secret1");

		Screen userset = open(account.get(), Rm.id.setbtn);
		// phone.substring(8) keeps the last three digits, for example 小明678, so the nickname
		// differs between accounts.
		type(userset, Rm.id.nickname, "小明" + phone.substring(8));
		click(userset, Rm.id.ok);
		waitFinished(userset);
		back(userset, account);
		assertEquals("小明" + phone.substring(8), text(account, Rm.id.nickname));

		userset = open(account.get(), Rm.id.setbtn);
		Screen resetpw = open(userset.get(), Rm.id.resetpw);
		type(resetpw, Rm.id.pw_01, "wrongpw");
		type(resetpw, Rm.id.pw_02, "newpass1");
		type(resetpw, Rm.id.pw_03, "newpass1");
		click(resetpw, Rm.id.ok);
		// The server's answer to a wrong old password arrives asynchronously, so the toast is
		// awaited.
		assertTrue(AppLauncher.idleUntil(() -> "原密码错误".equals(toast()), WAIT));
		assertFalse(resetpw.get().isFinishing());
		type(resetpw, Rm.id.pw_01, "secret1");
		click(resetpw, Rm.id.ok);
		waitFinished(resetpw);
		back(resetpw, userset);
		assertTrue("result 10001 closes the settings too", userset.get().isFinishing());

		// Code 0 with the new password and the stored nickname shows that both changes reached the
		// server.
		assertEquals("0", HttpMgr.login(main, phone, "newpass1").get("code"));
		assertEquals("小明" + phone.substring(8), HttpMgr.login(main, phone, "newpass1").get("nickname"));
	}

	@Test
	public void setAnAvatarFromTheGallery() throws Exception {
		String phone = registered("secret1");
		Screen account = logIn(open(main, Rm.id.left_menu_btn), phone, "secret1");
		Screen headerSet = open(account.get(), Rm.id.headerset);

		headerSet.get().findViewById(Rm.id.photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(headerSet.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// the gallery's crop writes the picture where it was asked to
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picked = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		try (FileOutputStream fos = new FileOutputStream(new File(out.getPath()))) {
			picked.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		shadowOf(headerSet.get()).receiveResult(pick.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(((ImageView) headerSet.get().findViewById(Rm.id.headerset)).getDrawable() instanceof BitmapDrawable);
		byte[] file = java.nio.file.Files.readAllBytes(new File(out.getPath()).toPath());
		// The upload is expected at the market base URL plus /avatar/ plus the cached uid.
		String avatarUrl = AppLauncher.market().baseUrl() + "/avatar/" + ACache.get(main).getAsStringDecryption("uid");
		// read gives null until the server has the file, so polling waits for the upload.
		assertTrue("the server stores the upload", AppLauncher.idleUntil(() -> read(avatarUrl) != null, WAIT));
		assertArrayEquals(file, read(avatarUrl));

		// a gallery that hands back the chosen picture's address instead: that picture is the avatar now
		headerSet.get().findViewById(Rm.id.photo).performClick();
		pick = shadowOf(headerSet.get()).getNextStartedActivityForResult();
		File chosen = new File(headerSet.get().getCacheDir(), "chosen.jpg");
		try (FileOutputStream fos = new FileOutputStream(chosen)) {
			Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		// This time the result carries the chosen file's Uri as data. The avatar file at the same
		// output Uri must change, and the server must receive the new bytes.
		shadowOf(headerSet.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		shadowOf(Looper.getMainLooper()).idle();
		byte[] avatar = java.nio.file.Files.readAllBytes(new File(out.getPath()).toPath());
		assertFalse("the avatar file holds the chosen picture", java.util.Arrays.equals(file, avatar));
		assertTrue("and the server gets it", AppLauncher.idleUntil(() -> java.util.Arrays.equals(avatar, read(avatarUrl)), WAIT));

		// Clicking headerset on the avatar screen opens a large view, and a click on its image
		// finishes it.
		Screen big = open(headerSet.get(), Rm.id.headerset);
		assertTrue(((ImageView) big.get().findViewById(Rm.id.img)).getDrawable() instanceof BitmapDrawable);
		click(big, Rm.id.img);
		assertTrue(big.get().isFinishing());
		click(headerSet, Rm.id.cancel);
		back(headerSet, account);
		assertTrue(((ImageView) account.get().findViewById(Rm.id.headerset)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aCameraPhotoGoesToTheCropIntoTheAvatarFile() throws Exception {
		String phone = registered("secret1");
		Screen account = logIn(open(main, Rm.id.left_menu_btn), phone, "secret1");
		Screen headerSet = open(account.get(), Rm.id.headerset);

		headerSet.get().findViewById(Rm.id.picture).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(headerSet.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri file = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Answering the capture with RESULT_OK and no data makes the screen start a crop on the
		// same file, writing back to that file, with request code 0.
		shadowOf(headerSet.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(headerSet.get()).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(file, crop.intent.getData());
		assertEquals(file, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("the crop answers like the gallery", 0, crop.requestCode);
	}

	@Test
	public void sendFeedback() throws Exception {
		Screen feedback = open(open(main, Rm.id.left_menu_btn).get(), Rm.id.feedback);
		// The random number makes the contact unique to this run, so the stored feedback can be
		// matched.
		String contact = newPhone() + "@example.com";
		type(feedback, Rm.id.contact, contact);
		type(feedback, Rm.id.content, "下载太慢了");
		click(feedback, Rm.id.send);

		assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(Rm.id.description) != null, WAIT));
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals(str(Rm.string.text_135), ((TextView) result.findViewById(Rm.id.description)).getText().toString());
		boolean stored = false;
		// Each entry holds the contact at index 0 and the content at index 1. Any entry matching
		// both counts.
		for (String[] f : AppLauncher.market().feedback())
			stored |= f[0].equals(contact) && f[1].equals("下载太慢了");
		assertTrue(stored);
	}

	@Test
	public void anEmptyFieldShowsTheScreensPrompt() throws Exception {
		Screen account = open(main, Rm.id.left_menu_btn);
		Screen feedback = open(account.get(), Rm.id.feedback);
		// With both fields empty the prompt is text_20. With content filled and contact empty it
		// is text_21.
		click(feedback, Rm.id.send);
		assertEquals(str(Rm.string.text_20), toast());
		type(feedback, Rm.id.content, "内容");
		click(feedback, Rm.id.send);
		assertEquals(str(Rm.string.text_21), toast());

		Screen login = open(account.get(), Rm.id.login);
		// An empty login gives text_36, and a phone without a password gives text_41.
		click(login, Rm.id.login);
		assertEquals(str(Rm.string.text_36), toast());
		type(login, Rm.id.ph, newPhone());
		click(login, Rm.id.login);
		assertEquals(str(Rm.string.text_41), toast());

		Screen register = open(account.get(), Rm.id.register);
		type(register, Rm.id.ph, newPhone());
		type(register, Rm.id.pw, "secret1");
		// The register button is pressed without requesting a code, which gives text_37.
		click(register, Rm.id.register);
		assertEquals(str(Rm.string.text_37), toast());
		// back() is not used here, so the register screen is closed by hand.
		register.close();
	}

	@Test
	public void theCollectDialogOpensTheThreeLists() throws Exception {
		Screen account = open(main, Rm.id.left_menu_btn);
		int[] buttons = {Rm.id.software, Rm.id.music, Rm.id.video};
		// buttons[i] and lists[i] pair by index. The dialog is opened again on each pass because
		// the click dismisses it.
		Class<?>[] lists = {CollectActivity.class, Shouchang.class, VideoCollectActivity.class};
		for (int i = 0; i < 3; i++) {
			click(account, Rm.id.collect);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			Intent list = shadowOf(account.get()).getNextStartedActivity();
			assertEquals(lists[i].getName(), list.getComponent().getClassName());
		}
	}

	/* ------------------------------------------------------------------ helpers */

	/** An activity started by another one, with its controller and the intent it came from. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		/**
		 * The intent and request code seen by the parent. back() replays the result only when
		 * requestCode is 0 or more, that is, when the child was started for a result.
		 */
		final ShadowActivity.IntentForResult started;

		Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult started) {
			this.controller = controller;
			this.started = started;
		}

		Activity get() {
			return controller.get();
		}

		void close() {
			// Runs pause, stop and destroy in lifecycle order.
			controller.pause().stop().destroy();
		}
	}

	/** Clicks the view and starts the activity it asked for; the caller goes to the background. */
	private static Screen open(Activity from, int viewId) throws Exception {
		// The click handler may post work, so the looper is idled before the started intent is
		// read.
		from.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		// The intent must name a component, whose class is built as the new activity.
		Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume before the looper is drained
		// again.
		Screen screen = new Screen(Robolectric.buildActivity(cls, started.intent).setup(), started);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The finished screen hands its result back and the one below comes to the front again. */
	private static void back(Screen child, Screen parent) {
		assertTrue(child.get().getClass().getSimpleName() + " is finishing", child.get().isFinishing());
		// The shadow is kept so the result code and data can still be read after the child is
		// destroyed.
		ShadowActivity finished = shadowOf(child.get());
		child.close();
		if (child.started.requestCode >= 0)
			shadowOf(parent.get()).receiveResult(child.started.intent, finished.getResultCode(), finished.getResultIntent());
		// A parent that finished on this result, such as the account screen after result 101 or
		// 102, is not resumed.
		if (!parent.get().isFinishing())
			parent.controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in from the account screen; the login closes it, so the account screen is opened again. */
	private Screen logIn(Screen account, String phone, String password) throws Exception {
		Screen login = open(account.get(), Rm.id.login);
		type(login, Rm.id.ph, phone);
		type(login, Rm.id.pw, password);
		click(login, Rm.id.login);
		waitFinished(login);
		back(login, account);
		// The login result closes the account screen, so it is closed for good and a new one is
		// opened from main.
		assertTrue("result 101 closes the account screen", account.get().isFinishing());
		account.close();
		return open(main, Rm.id.left_menu_btn);
	}

	private static void logOut(Screen account) throws Exception {
		Screen userset = open(account.get(), Rm.id.setbtn);
		click(userset, Rm.id.exit);
		back(userset, account);
	}

	private String registered(String password) {
		String phone = newPhone();
		// Registers without the UI, passing the last two arguments empty. Code "0" means success.
		assertEquals("0", HttpMgr.register(main, phone, password, "", "").get("code"));
		return phone;
	}

	private static String newPhone() {
		// 13 followed by nine zero-padded digits gives eleven digits; for example, nextInt giving
		// 42 yields 13000000042.
		return "13" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
	}

	/** The code the SMSSDK stand-in made last (it logs it as the message's last 4 characters). */
	private static String smsCode() {
		// Takes the latest entry under the SMSSDK tag and its last four characters. The assertion
		// fails when nothing was logged.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		assertFalse("a code was sent", logs.isEmpty());
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.length() - 4);
	}

	private static void waitFinished(Screen screen) throws InterruptedException {
		// The latest toast is put in the failure message to show why the screen did not finish.
		assertTrue(screen.get().getClass().getSimpleName() + " finishes, toast: " + toast(),
				AppLauncher.idleUntil(() -> screen.get().isFinishing(), WAIT));
	}

	/**
	 * Only sets the text. The looper is idled by the click that follows.
	 */
	private static void type(Screen screen, int id, String text) {
		((EditText) screen.get().findViewById(id)).setText(text);
	}

	private static void click(Screen screen, int id) {
		screen.get().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Screen screen, int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return AppLauncher.application().getString(id);
	}

	/** The text of the last ToastCustom shown (its view is a TextView). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Gives null when no toast has been shown, so comparisons inside waits stay false. The
		// cast expects the toast's view to be a TextView.
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	/**
	 * Any failure, such as a file the server does not have yet, gives null so idleUntil can keep
	 * polling.
	 */
	private static byte[] read(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
