/*
 * Plays songs from the service's own copy of the app's play list through one MediaPlayer at a
 * time. play and prepare release the old player, build a new one and start asynchronous
 * preparation; onPrepared starts playback, and onCompletion picks the next song according to the
 * play mode. Bound screens call the public methods through MediaPlayerBinder, while onStartCommand
 * flags and a stop broadcast pause or stop playback. Every change goes out through
 * sendPlayerBroadcast, and while playing mProgressTask repeats that broadcast each second on the
 * main looper.
 */
package com.obletro.object.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.obletro.object.api.RequestCallback;
import com.obletro.object.api.RequestManager;
import com.obletro.object.api.Urls;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.MusicModle;
import com.obletro.object.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放服务：播放列表(ChildrenZoneAppliction.getList()的副本)中歌曲的 audioUrl。
 * 状态、模式、标识均为 MediaPlayerManager 中的 STATE_*、MODE_*、FLAG_* 常量；
 * 每次变化以 MediaPlayerManager.BROADCASTRECEVIER_ACTON 广播通知界面，时间单位为毫秒。
 */
public class MediaPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

	private static final String TAG = "MediaPlayerService";
	private static final int REQUEST_PLAY_NUMBER = 1;
	/** 播放进度广播间隔(毫秒) */
	private static final long PROGRESS_INTERVAL = 1000;

	private final IBinder mBinder = new MediaPlayerBinder();
	/**
	 * The main looper runs the progress task, so its broadcasts come from the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Random mRandom = new Random();

	private MediaPlayer mMediaPlayer;
	private List<MusicModle> mList = new ArrayList<MusicModle>();
	/**
	 * -1 means the current song is not in mList, for example one played on its own through player.
	 */
	private int mIndex = -1;
	private MusicModle mSong;
	private int mPlayerMode = MediaPlayerManager.MODE_CIRCLELIST;
	private int mPlayerState = MediaPlayerManager.STATE_STOP;
	/**
	 * Last buffering percent reported, reset to 0 whenever a new song is prepared.
	 */
	private int mPercent;
	/** 已准备好，可以 start/pause/seekTo */
	private boolean mPrepared;

	public class MediaPlayerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	/** 视频播放前发出的停止广播：flag=1 暂停音乐 */
	private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flag 1 pauses; a missing flag reads as -1 and is ignored.
			if (intent.getIntExtra("flag", -1) == 1) {
				pause();
			}
		}
	};

	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			// The task posts itself again only while playing, so any other state ends the
			// one-second loop.
			if (mPlayerState == MediaPlayerManager.STATE_PLAYER) {
				sendPlayerBroadcast(MediaPlayerManager.FLAG_CHANGED);
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		copyAppList();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mStopReceiver, new IntentFilter(
				MediaPlayerManager.STOP_BROADCASTRECEVIER_ACTON));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			switch (intent.getIntExtra("flag", -1)) {
			case MediaPlayerManager.FLAG_PREPARE:// 来电：暂停
				pause();
				break;
			case MediaPlayerManager.FLAG_LISTREPLSE:// 定时关闭：停止
				stop();
				break;
			}
		}
		// The service is not restarted after being killed, since its play state lives only in
		// memory.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The progress task is cancelled before the player is released, so no broadcast reads a
		// released player.
		mHandler.removeCallbacks(mProgressTask);
		unregisterReceiver(mStopReceiver);
		releasePlayer();
		super.onDestroy();
	}

	/** 广播当前歌曲及状态 */
	public void initPlayerMain_SongInfo() {
		sendPlayerBroadcast(MediaPlayerManager.FLAG_INIT);
	}

	public void stop() {
		mHandler.removeCallbacks(mProgressTask);
		releasePlayer();
		mPlayerState = MediaPlayerManager.STATE_STOP;
		sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
	}

	public void setPlayerMode(int playerMode) {
		if (playerMode < MediaPlayerManager.MODE_CIRCLELIST
				|| playerMode > MediaPlayerManager.MODE_SEQUENCE) {
			return;
		}
		mPlayerMode = playerMode;
		sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
	}

	public int getPlayerMode() {
		return mPlayerMode;
	}

	public MusicModle getSong() {
		return mSong;
	}

	public int getPercent() {
		return mPercent;
	}

	public int getPlayerState() {
		return mPlayerState;
	}

	public void seekTo(int value) {
		// Seeks before preparation finishes are dropped, since MediaPlayer only seeks once
		// prepared.
		if (mPrepared) {
			mMediaPlayer.seekTo(value);
		}
	}

	/** 跳转完成后才有新的位置 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		sendPlayerBroadcast(MediaPlayerManager.FLAG_CHANGED);
	}

	public int getPlayerProgress() {
		// Position and duration read 0 until the player is prepared, which keeps the broadcasts
		// off an unready player.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getPlayerDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	/** 下一首：随机模式随机选，其余模式取下一首，末尾回到第一首 */
	public void nextPlayer() {
		if (mList.isEmpty()) {
			return;
		}
		if (mPlayerMode == MediaPlayerManager.MODE_RANDOM) {
			play(randomIndex());
		} else {
			// Wraps at the end: with 3 songs, index 2 goes to 0, and an index of -1 also starts at
			// 0.
			play(mIndex + 1 >= mList.size() ? 0 : mIndex + 1);
		}
	}

	/** 上一首：随机模式随机选，其余模式取上一首，开头回到最后一首 */
	public void previousPlayer() {
		if (mList.isEmpty()) {
			return;
		}
		if (mPlayerMode == MediaPlayerManager.MODE_RANDOM) {
			play(randomIndex());
		} else {
			// Wraps at the start: with 3 songs, index 0 or -1 goes to 2.
			play(mIndex <= 0 ? mList.size() - 1 : mIndex - 1);
		}
	}

	/** 播放中则暂停；暂停则继续；已停止、出错或播放完则从头播放当前歌曲 */
	public void pauseOrPlayer() {
		switch (mPlayerState) {
		case MediaPlayerManager.STATE_PLAYER:
		case MediaPlayerManager.STATE_BUFFER:
		case MediaPlayerManager.STATE_PREPARE:
			pause();
			break;
		case MediaPlayerManager.STATE_PAUSE:
			// Resuming a song that was paused while still preparing has no started player, so the
			// state returns to PREPARE and onPrepared starts it.
			if (mPrepared) {
				mMediaPlayer.start();
				setPlaying();
			} else {
				// 准备中被暂停：准备好后再开始
				mPlayerState = MediaPlayerManager.STATE_PREPARE;
				sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
			}
			break;
		default:
			// Stopped, failed or finished: restart the current song from the beginning, or else
			// the first song of the list.
			if (mSong != null) {
				prepare(mSong);
			} else if (!mList.isEmpty()) {
				play(0);
			}
			break;
		}
	}

	/** 按 id 播放列表中的歌曲；正在播放或暂停中的同一首歌不重新开始 */
	public void player(MusicModle item) {
		if (item == null) {
			return;
		}
		int index = indexOf(item);
		if (index < 0) {
			// A song not found in the list may have been added to the app's list since the last
			// copy, so the list is reloaded once before giving up.
			copyAppList();
			index = indexOf(item);
		}
		// For the song already loaded, a paused one resumes and a playing or preparing one keeps
		// going; only its index is updated and announced with FLAG_LIST.
		if (mSong != null && mSong.getId() != null
				&& mSong.getId().equals(item.getId())) {
			if (mPlayerState == MediaPlayerManager.STATE_PAUSE) {
				pauseOrPlayer();
				return;
			}
			if (mPlayerState == MediaPlayerManager.STATE_PLAYER
					|| mPlayerState == MediaPlayerManager.STATE_BUFFER
					|| mPlayerState == MediaPlayerManager.STATE_PREPARE) {
				mIndex = index;
				sendPlayerBroadcast(MediaPlayerManager.FLAG_LIST);
				return;
			}
		}
		if (index >= 0) {
			play(index);
		} else {
			// 不在播放列表中：单独播放
			mIndex = -1;
			// Played on its own with mIndex -1, so a later next starts the list at 0.
			prepare(item);
		}
	}

	/** 从应用的播放列表重新加载 */
	public void resetPlayerList() {
		copyAppList();
		sendPlayerBroadcast(MediaPlayerManager.FLAG_LISTREPLSE);
	}

	/** 随机模式播放：number 在列表范围内时从该首开始，否则随机选一首；songType 在只有一个播放列表时不起作用 */
	public void randomPlayer(int number, String songType) {
		mPlayerMode = MediaPlayerManager.MODE_RANDOM;
		if (mList.isEmpty()) {
			sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
			return;
		}
		// A number outside the list, such as 5 with 3 songs, falls back to a random pick.
		play(number >= 0 && number < mList.size() ? number : randomIndex());
	}

	/** 从播放列表删除；删除的是当前歌曲时停止播放 */
	public void delete(MusicModle item) {
		if (item == null) {
			return;
		}
		int index = indexOf(item);
		if (index >= 0) {
			mList.remove(index);
		}
		if (mSong != null && mSong.getId() != null
				&& mSong.getId().equals(item.getId())) {
			mSong = null;
			mIndex = -1;
			mPercent = 0;
			stop();
		} else {
			// Removing an earlier song shifts positions, so the index is looked up again: a
			// current song at 4 is at 3 after removing song 1.
			mIndex = mSong == null ? -1 : indexOf(mSong);
		}
	}

	private void pause() {
		if (mPlayerState == MediaPlayerManager.STATE_PLAYER
				|| mPlayerState == MediaPlayerManager.STATE_BUFFER
				|| mPlayerState == MediaPlayerManager.STATE_PREPARE) {
			// Only a started player is paused; during preparation just the state changes, which
			// makes onPrepared hold off starting.
			if (mPrepared && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			mHandler.removeCallbacks(mProgressTask);
			mPlayerState = MediaPlayerManager.STATE_PAUSE;
			sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
		}
	}

	private void play(int index) {
		mIndex = index;
		// index must lie within mList; callers work it out from the list size.
		prepare(mList.get(index));
	}

	private void prepare(MusicModle song) {
		// The progress loop is cancelled and the old player released before the new song replaces
		// mSong.
		mHandler.removeCallbacks(mProgressTask);
		releasePlayer();
		mSong = song;
		mPercent = 0;
		// A null or blank audioUrl ends in STATE_NULL without creating a player.
		String url = song.getAudioUrl() == null ? "" : song.getAudioUrl().trim();
		if (url.length() == 0) {
			mPlayerState = MediaPlayerManager.STATE_NULL;
			sendPlayerBroadcast(MediaPlayerManager.FLAG_PREPARE);
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
			// PREPARE is set only after prepareAsync is accepted; a failing data source releases
			// the new player and leaves STATE_NULL.
			mPlayerState = MediaPlayerManager.STATE_PREPARE;
		} catch (Exception e) {
			LogUtils.e(TAG, "setDataSource " + url + ": " + e);
			releasePlayer();
			mPlayerState = MediaPlayerManager.STATE_NULL;
		}
		// Broadcast in both outcomes so screens show either the preparing song or the failed one.
		sendPlayerBroadcast(MediaPlayerManager.FLAG_PREPARE);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// Paused during preparation: mPrepared is true now, so the next pauseOrPlayer starts the
		// player directly.
		if (mPlayerState == MediaPlayerManager.STATE_PAUSE) {
			// 准备期间被暂停
			return;
		}
		mp.start();
		setPlaying();
		// The play count is reported only when a prepared song first starts, not on resume or on a
		// one-song repeat.
		putPlayNumber(mSong);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.removeCallbacks(mProgressTask);
		switch (mPlayerMode) {
		case MediaPlayerManager.MODE_CIRCLEONE:
			// Repeat-one reuses the same prepared player from position 0, so no new preparation or
			// count report happens.
			mp.seekTo(0);
			mp.start();
			setPlaying();
			break;
		case MediaPlayerManager.MODE_RANDOM:
			if (mList.isEmpty()) {
				over();
			} else {
				play(randomIndex());
			}
			break;
		case MediaPlayerManager.MODE_SEQUENCE:
			// Sequence mode stops after the last song, and also after a song played outside the
			// list.
			if (mIndex >= 0 && mIndex + 1 < mList.size()) {
				play(mIndex + 1);
			} else {
				over();
			}
			break;
		default:// MODE_CIRCLELIST
			if (mList.isEmpty()) {
				over();
			} else {
				// Circle mode goes through nextPlayer, which wraps from the last song to the
				// first.
				nextPlayer();
			}
			break;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.e(TAG, "onError what=" + what + " extra=" + extra);
		mHandler.removeCallbacks(mProgressTask);
		releasePlayer();
		mPlayerState = MediaPlayerManager.STATE_NULL;
		sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only a changed percent is broadcast, which avoids repeating the same buffering value.
		if (percent != mPercent) {
			mPercent = percent;
			sendPlayerBroadcast(MediaPlayerManager.FLAG_BUFFERING);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Buffering start moves PLAYER to BUFFER; buffering end returns to playing through
		// setPlaying, which restarts the progress loop.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
				&& mPlayerState == MediaPlayerManager.STATE_PLAYER) {
			mPlayerState = MediaPlayerManager.STATE_BUFFER;
			sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
				&& mPlayerState == MediaPlayerManager.STATE_BUFFER) {
			setPlaying();
		}
		return false;
	}

	/** 顺序播放到最后一首之后 */
	private void over() {
		mPlayerState = MediaPlayerManager.STATE_OVER;
		sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
		sendPlayerBroadcast(MediaPlayerManager.FLAG_LIST);
	}

	private void setPlaying() {
		mPlayerState = MediaPlayerManager.STATE_PLAYER;
		sendPlayerBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP);
		mHandler.removeCallbacks(mProgressTask);
		// Running the task now sends a progress broadcast at once, then one every
		// PROGRESS_INTERVAL.
		mProgressTask.run();
	}

	private void releasePlayer() {
		// mPrepared is cleared first, so the getters and seekTo stop using the player before it is
		// released.
		mPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void copyAppList() {
		// A private copy keeps later edits to the app's list from moving indexes under the
		// service; mIndex is then found again by id.
		mList = new ArrayList<MusicModle>(ChildrenZoneAppliction.getInstance().getList());
		mIndex = mSong == null ? -1 : indexOf(mSong);
	}

	private int indexOf(MusicModle item) {
		for (int i = 0; i < mList.size(); i++) {
			String id = mList.get(i).getId();
			// Songs match by id; an entry with a null id never matches.
			if (id != null && id.equals(item.getId())) {
				return i;
			}
		}
		return -1;
	}

	/** 随机下标，列表多于一首时不与当前相同 */
	private int randomIndex() {
		// With 0 or 1 songs the result is 0; with more, a draw equal to the current index is
		// repeated, and a current index of -1 accepts the first draw.
		if (mList.size() <= 1) {
			return 0;
		}
		int index;
		do {
			index = mRandom.nextInt(mList.size());
		} while (index == mIndex);
		return index;
	}

	/** 上报播放次数 */
	private void putPlayNumber(MusicModle song) {
		if (song == null || song.getId() == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("id", song.getId());
		RequestManager.get(REQUEST_PLAY_NUMBER, Urls.PutPlayNumber, params,
				new RequestCallback() {
					@Override
					public void onFailureCallback(int requestCode, String errorMsg) {
						// A failed report is only logged and does not affect playback.
						LogUtils.d(TAG, "hitPlus failed: " + errorMsg);
					}

					@Override
					public void onSuccessCallback(int requestCode, String result) {
					}
				});
	}

	/** 歌曲名等：藏文模式用 *Zy 字段；单个空格表示没有，发空串 */
	private static String text(String zh, String zy) {
		// Tibetan text is used only when getYuyan is Boolean.TRUE; trimming turns a stored single
		// space into an empty string.
		String s = Boolean.TRUE.equals(ChildrenZoneAppliction.getInstance().getYuyan()) ? zy : zh;
		return s == null ? "" : s.trim();
	}

	private void sendPlayerBroadcast(int flag) {
		Intent intent = new Intent(MediaPlayerManager.BROADCASTRECEVIER_ACTON);
		// Limited to this app's package, so only its own receivers get the player state.
		intent.setPackage(getPackageName());
		intent.putExtra("flag", flag);
		intent.putExtra("playerMode", mPlayerMode);
		intent.putExtra("playerState", mPlayerState);
		intent.putExtra("percent", mPercent);
		intent.putExtra("currentPosition", getPlayerProgress());
		intent.putExtra("duration", getPlayerDuration());
		if (mSong != null) {
			intent.putExtra("title", text(mSong.getName(), mSong.getNameZy()));
			intent.putExtra("singer", text(mSong.getSigner(), mSong.getSignerZy()));
			intent.putExtra("albumPic", TextUtils.isEmpty(mSong.getThumbImg()) ? "" : mSong.getThumbImg().trim());
			intent.putExtra("imgUrl", TextUtils.isEmpty(mSong.getImgUrl()) ? "" : mSong.getImgUrl().trim());
		} else {
			intent.putExtra("title", "");
			intent.putExtra("singer", "");
			intent.putExtra("albumPic", "");
			intent.putExtra("imgUrl", "");
		}
		sendBroadcast(intent);
	}
}
