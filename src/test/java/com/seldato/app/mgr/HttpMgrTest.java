package com.seldato.app.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lantenia.app.AppLauncher;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.GameData;
import com.seldato.app.entity.HomeData;
import com.seldato.app.entity.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Random;

/**
 * HttpMgr against the market server stand-in: lists, paging, and the account ops.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpMgrTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Before Urls is first touched: it reads the host once, when it loads.
		AppLauncher.startServers();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void homePageOneComesWithAdsGamesAndTopicsAndIsKeptForTheHeader() {
		HomeData home = HttpMgr.getHomeData(1, activity);

		assertEquals("0", home.getCode());
		assertEquals("1", home.getPage());
		assertEquals(10, home.getGames().size());
		assertEquals(4, home.getAds().size());
		assertEquals(3, home.getTopics().size());
		assertTrue(home.getGames().get(0).getIcon().startsWith(Urls.dns + "/img/"));
		assertTrue(home.getAds().get(0).getAdurl().startsWith(Urls.dns + "/img/"));

		HomeData cached = HttpMgr.paresHome(ACache.get(activity).getAsString("honeResult"));
		assertEquals(home.getAds().get(0).getId(), cached.getAds().get(0).getId());
	}

	@Test
	public void aPagePastTheEndIsCodeOneWithAMessage() {
		GameData last = HttpMgr.getGameData(2, activity); // 14 games in the seed
		GameData past = HttpMgr.getGameData(3, activity);

		assertEquals("0", last.getCode());
		assertEquals(4, last.getGames().size());
		assertEquals("1", past.getCode());
		assertEquals("没有更多了", past.getMessage());
		assertNull(past.getGames());
	}

	@Test
	public void registerThenLoginAndAWrongPasswordIsRefused() {
		String phone = "139" + String.format("%08d", new Random().nextInt(100000000));

		Map<String, String> registered = HttpMgr.register(activity, phone, "secret1", "", null);
		assertEquals("0", registered.get("code"));
		assertNotNull(registered.get("uid"));

		Map<String, String> again = HttpMgr.register(activity, phone, "secret1", "", null);
		assertEquals("1", again.get("code"));
		assertEquals("该手机号已注册", again.get("message"));

		Map<String, String> login = HttpMgr.login(activity, phone, "secret1");
		assertEquals("0", login.get("code"));
		assertEquals(registered.get("uid"), login.get("uid"));

		Map<String, String> wrong = HttpMgr.login(activity, phone, "secret2");
		assertEquals("1", wrong.get("code"));
		assertEquals("密码错误", wrong.get("message"));
	}
}
