package com.obletro.object.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.obletro.object.model.MusicModle;
import com.obletro.object.model.MusicZhanjiModle;
import com.obletro.object.model.ResultBean;
import com.obletro.object.util.ResultUtil;

import com.lantenia.app.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's RequestManager and ResultUtil against the media server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	@Before
	public void startServers() throws Exception {
		// Before Urls is first touched: it reads the host once, when it loads.
		AppLauncher.startServers();
	}

	@Test
	public void albumsComeBackWithUrlsOnTheServer() throws Exception {
		ResultBean bean = get(Urls.getzhujiData, new RequestParams());

		assertEquals(AppLauncher.media().baseUrl(), Urls.HOST);
		assertTrue(bean.isSuccess());
		List<MusicZhanjiModle> albums = new Gson().fromJson(bean.getResult(),
				new TypeToken<List<MusicZhanjiModle>>() {
				}.getType());
		assertEquals(6, albums.size());
		assertEquals("高原童谣", albums.get(0).getName());
		assertTrue(albums.get(0).getCoverImg().startsWith(Urls.HOST + "/files/img/"));
	}

	@Test
	public void songsOfAnAlbumComeInPagesOfTenAndAnEmptyPagePastTheEnd() throws Exception {
		String albumId = "al1"; // 12 songs in the seed

		List<MusicModle> page1 = songsOfAlbum(albumId, 1);
		List<MusicModle> page2 = songsOfAlbum(albumId, 2);
		List<MusicModle> page3 = songsOfAlbum(albumId, 3);

		// A full page means "more to load"; a shorter one is the last (ZhuanjiXiangqing).
		assertEquals(10, page1.size());
		assertEquals(2, page2.size());
		assertTrue(page3.isEmpty());
		assertEquals(albumId, page2.get(0).getAlbumId());
		assertTrue(page2.get(0).getAudioUrl().startsWith(Urls.HOST + "/files/audio/"));
	}

	@Test
	public void anUnknownVideoIsAFailureWithAMessage() throws Exception {
		RequestParams params = new RequestParams();
		params.put("id", "no-such-video");

		ResultBean bean = get(Urls.getVedioDetails, params);

		assertFalse(bean.isSuccess());
		assertEquals("视频不存在", bean.getMsg());
	}

	private List<MusicModle> songsOfAlbum(String albumId, int pageNo) throws Exception {
		RequestParams params = new RequestParams();
		params.put("albumId", albumId);
		params.put("pageNo", pageNo);
		ResultBean bean = get(Urls.getzhuanjiMuzicData, params);
		assertTrue(bean.toString(), bean.isSuccess());
		return new Gson().fromJson(bean.getResult(), new TypeToken<List<MusicModle>>() {
		}.getType());
	}

	/** One GET through RequestManager; the body of a success goes through ResultUtil. */
	private ResultBean get(String url, RequestParams params) throws Exception {
		final AtomicReference<String> body = new AtomicReference<>();
		final AtomicReference<String> failure = new AtomicReference<>();
		RequestManager.get(1, url, params, new RequestCallback() {
			@Override
			public void onSuccessCallback(int requestCode, String result) {
				body.set(result);
			}

			@Override
			public void onFailureCallback(int requestCode, String errorMsg) {
				failure.set(String.valueOf(errorMsg));
			}
		});
		// The answer is posted to the main looper, which runs only when idled.
		long deadline = System.currentTimeMillis() + 10_000;
		while (body.get() == null && failure.get() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(null, failure.get());
		assertNotNull("no answer within 10 s", body.get());
		return ResultUtil.getResult(body.get(), false);
	}
}
