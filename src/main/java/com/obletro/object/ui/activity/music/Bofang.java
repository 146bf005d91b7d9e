/*
 * Drives a music player screen: it binds to a playback service through MediaPlayerManager and
 * mirrors that service's state in the buttons, seek bar, title, cover image and lyrics. It also
 * edits a play list that lives in the application singleton and is persisted with finalDb.
 * initViewsAndData wires the views, registers a broadcast receiver and starts the service. When
 * onServiceConnected fires, a song passed in the intent may be added to the list and played. The
 * service then pushes updates as broadcasts keyed by a "flag" extra, which the receiver routes to
 * the refresh helpers, while lyrics download on a worker thread and come back through a Handler.
 */
package com.obletro.object.ui.activity.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.adapter.MuzicBofangListAdapter;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.base.VideoBaseActivity;
import com.obletro.object.model.MusicModle;
import com.obletro.object.service.MediaPlayerManager;
import com.obletro.object.util.AppManager;
import com.obletro.object.util.Common;
import com.obletro.object.util.HttpDownloadHelper;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.LrcView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Bofang extends VideoBaseActivity implements
		SeekBar.OnSeekBarChangeListener,
		MediaPlayerManager.ServiceConnectionListener {

	private ImageButton btn_shouchang;

	private ImageButton ibtn_player_control_menu;
	private ImageButton ibtn_player_control_mode;

	private ImageButton ibtn_player_control_pre;
	private ImageButton ibtn_player_control_play;
	private ImageButton ibtn_player_control_next;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so that periodic flag 0
	 * broadcasts do not move the thumb or time label while the user drags.
	 */
	private boolean isSeekDrag = false;

	// 当前播放时间
	private TextView tv_player_playing_time;
	private TextView tv_player_playering_duration;
	// 当前播放的歌曲名
	private TextView tv_player_song_info;
	private SeekBar sb_player_playprogress;

	private static final int CODE_REQUEST_DATA1 = 1;
	private static final int CODE_REQUEST_DATA2 = 2;
	private static final int CODE_REQUEST_DATA3 = 3;

	private String[] player_modeStr;
	private String[] player_modeStr_tw;
	/**
	 * Indexed by the player mode value 0 to 3; the mode button cycles through exactly these four
	 * entries, so the mode range and this array must stay the same size.
	 */
	private static final int[] MODE_DRAWABLE_ID = {R.drawable.btn_leibiaoxunhuan_1,
			R.drawable.btn_shuijibofang_1, R.drawable.btn_danquxunhuan_1,
			R.drawable.btn_shuxubofang_1};
	private MediaPlayerManager mediaPlayerManager;
	private LinearLayout linearLayout;
	private MediaPlayerBroadcastReceiver mediaPlayerBroadcastReceiver;
	// 播放列表
	private ListView muzic_list;
	// 音乐图片
	private ImageView iamge_back;
	// 音乐个数
	private TextView muzic_number;
	// 播放列表删除按钮
	private ImageButton btn_delete;
	// 播放列表 adapter
	private MuzicBofangListAdapter adapter;
	/**
	 * Intent extra; when non-null, onServiceConnected does not add the intent song, and every
	 * broadcast also refreshes the secondary progress from the manager's percent.
	 */
	private String type;
	private MusicModle musicModle;

	private ImageButton btn_gechi;
	// 歌词
	private LrcView mLrc;
	// 是否已加载歌词
	private boolean hasLrc;
	/**
	 * Tracks whether the play list panel is visible; each tap on the menu button flips it.
	 */
	private boolean isShow = false;
	private ImageButton btn_back;
	/**
	 * Language flag read from the application; when true, every user-facing text uses the _tw
	 * resource variants.
	 */
	private boolean iszhangwen;
	// 歌词布局
	private RelativeLayout gechi_Linear;

	private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;

	@Override
	protected int getContentView() {
		return R.layout.activity_bofang;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value can sit inside the quoted Id literal built for
		// finalDb.findAllByWhere; a null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	protected void initViewsAndData() {
		// Read once at creation, so a language change takes effect only when the activity is
		// recreated.
		iszhangwen = ChildrenZoneAppliction.getInstance()
				.getYuyan();

		musicModle = (MusicModle) getIntent().getSerializableExtra("modle");
		type = getIntent().getStringExtra("type");

		// 后退图标
		btn_back = (ImageButton) findViewById(R.id.actionbar_back);
		// 收藏图标
		btn_shouchang = (ImageButton) findViewById(R.id.btn_shouchang);
		// 菜单
		ibtn_player_control_menu = (ImageButton) findViewById(R.id.ibtn_player_control_menu);
		// 播放模式
		ibtn_player_control_mode = (ImageButton) findViewById(R.id.ibtn_player_control_mode);
		// 上一曲
		ibtn_player_control_pre = (ImageButton) findViewById(R.id.ibtn_player_control_pre);
		// 播放
		ibtn_player_control_play = (ImageButton) findViewById(R.id.ibtn_player_control_play);
		// 下一曲
		ibtn_player_control_next = (ImageButton) findViewById(R.id.ibtn_player_control_next);

		muzic_number = (TextView) findViewById(R.id.muzic_bofang_list_titlei_name);
		YuYanUtils.setTextView(this, muzic_number, 26.0F);

		btn_back.setOnClickListener(this);
		btn_shouchang.setOnClickListener(this);
		ibtn_player_control_menu.setOnClickListener(this);
		ibtn_player_control_mode.setOnClickListener(this);
		ibtn_player_control_pre.setOnClickListener(this);
		ibtn_player_control_play.setOnClickListener(this);
		ibtn_player_control_next.setOnClickListener(this);

		// 当前播放时间
		tv_player_playing_time = (TextView) findViewById(R.id.tv_player_playing_time);
		// 总时间
		tv_player_playering_duration = (TextView) findViewById(R.id.tv_player_playering_duration);
		// 歌曲信息
		tv_player_song_info = (TextView) findViewById(R.id.tv_player_song_info);

		YuYanUtils.setTextView(this, tv_player_playing_time, 18.0F);
		YuYanUtils.setTextView(this, tv_player_playering_duration, 18.0F);
		YuYanUtils.setTextView(this, tv_player_song_info, 26.0F);

		sb_player_playprogress = (SeekBar) findViewById(R.id.sb_player_playprogress);
		sb_player_playprogress.setOnSeekBarChangeListener(this);
		// Starts at 100 so the bar works as a percentage until a broadcast replaces the max with
		// the song duration.
		sb_player_playprogress.setMax(100);

		player_modeStr = getResources().getStringArray(R.array.player_mode);
		player_modeStr_tw = getResources().getStringArray(
				R.array.player_mode_tw);

		mediaPlayerManager = new MediaPlayerManager(this);
		// The listener must be set before startAndBindService at the end of this method, so
		// onServiceConnected is sure to reach this activity.
		mediaPlayerManager.setConnectionListener(this);

		linearLayout = (LinearLayout) findViewById(R.id.muzic_bofang_list);
		btn_delete = (ImageButton) findViewById(R.id.muzic_bofang_list_title_delete);
		muzic_list = (ListView) findViewById(R.id.muzic_bofang_list_1);
		// 播放显示图片
		iamge_back = (ImageView) findViewById(R.id.bofang_back);

		btn_delete.setOnClickListener(this);

		adapter = new MuzicBofangListAdapter(this);
		muzic_list.setAdapter(adapter);

		adapter.setHolderClick(new CommonBaseAdapter.ViewHolderClick<MusicModle>() {

			@Override
			public void onViewClick(View view, MusicModle song, int position) {
				// Looked up before the branch because both actions need to know whether the song
				// already has a database row.
				List<MusicModle> userInfos = finalDb
						.findAllByWhere(MusicModle.class, "Id = '"
								+ escapeSql(song.getId()) + "'");

				if (view.getId() == R.id.muzic_bofang) {// 播放音乐

					mediaPlayerManager.player(song);

					// Marks the song as a play list member and then updates the existing row or
					// saves a new one, keyed by Id.
					song.setIsPalyList(true);

					if (userInfos != null && userInfos.size() > 0) {
						finalDb.update(song);
					} else {
						finalDb.save(song);
					}
					adapter.notifyDataSetChanged();

				} else if (view.getId() == R.id.zhuji_gengduo) {// 删除音乐

					// Removes by adapter position from the shared list, so the adapter must show
					// that same list for the indexes to match.
					ChildrenZoneAppliction.getInstance().getList().remove(position);

					if (userInfos != null && userInfos.size() > 0) {

						// A favourited song keeps its row and only loses the play list mark; any
						// other song's row is deleted. A song with no row changes nothing in the
						// database.
						if (userInfos.get(0).isShouchang()) {
							song.setIsPalyList(false);
							finalDb.update(song);
						} else
							finalDb.delete(song);
					}

					mediaPlayerManager.delete(song);
					// Rebuilds the service's play list after the removal so that next and previous
					// skip the deleted song.
					mediaPlayerManager.resetPlayerList();

					adapter.notifyDataSetChanged();
					// 播放列表的音乐数
					UpdatePlayNubmer();
				}
			}
		});

		btn_gechi = (ImageButton) findViewById(R.id.btn_yingchang_gechi);
		btn_gechi.setOnClickListener(this);

		gechi_Linear = (RelativeLayout) findViewById(R.id.gechi_Linear);

		// Hands the adapter the application-wide list, which other screens may also change; flag 5
		// broadcasts hand it the list again.
		adapter.replaceList(ChildrenZoneAppliction.getInstance().getList());

		mLrc = (LrcView) findViewById(R.id.lrc);

		// 注册广播接收器
		mediaPlayerBroadcastReceiver = new MediaPlayerBroadcastReceiver();
		// The action string must match what the playback service broadcasts; the receiver is
		// unregistered in onDestroy.
		registerReceiver(mediaPlayerBroadcastReceiver, new IntentFilter(
				"com.obletro.object.player.brocast"));

		// 启动并绑定Service
		mediaPlayerManager.startAndBindService();
	}

	// 更新播放列表数目
	private void UpdatePlayNubmer() {
		// Shows the list size between the bracket strings, e.g. a list of 3 songs gives the title,
		// the left bracket, "3" and the right bracket.
		if (iszhangwen) {

			muzic_number.setText(getString(R.string.bofangliebiao_tw)
					+ getString(R.string.zuokuahao_tw)
					+ ChildrenZoneAppliction.getInstance().getList().size()
					+ getString(R.string.youkuahao_tw));
		} else {
			muzic_number.setText(getString(R.string.bofangliebiao)
					+ getString(R.string.zuokuahao)
					+ ChildrenZoneAppliction.getInstance().getList().size()
					+ getString(R.string.youkuahao));
		}
	}

	private void UpdatePlayModleView() {
		// The mode value is used directly as an index into MODE_DRAWABLE_ID, so it must be 0 to 3.
		int player_mode = mediaPlayerManager.getPlayerMode();

		ibtn_player_control_mode
				.setBackgroundResource(MODE_DRAWABLE_ID[player_mode]);
	}

	@Override
	protected void onFailure(int requestCode, String errorMsg) {

	}

	@Override
	protected void onSuccess(int requestCode, String response) {

	}

	@Override
	// 进度改变 (在拖动过程中 返回)
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.getId() == R.id.sb_player_playprogress) {
			if (isSeekDrag == true) {
				// Progress is in the bar's current units: the song duration once a broadcast has
				// set the max, or 0 to 100 before that.
				tv_player_playing_time.setText(Common.formatSecondTime(progress));
			}
		}
	}

	@Override
	// 开始拖动
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.sb_player_playprogress) {
			isSeekDrag = true;
			tv_player_playing_time.setText(Common.formatSecondTime(seekBar
					.getProgress()));
		}
	}

	@Override
	// 拖动结束
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.sb_player_playprogress) {
			isSeekDrag = false;
			// Seeks to the thumb position in the same units as the max, which broadcasts set from
			// the duration.
			mediaPlayerManager.seekTo(seekBar.getProgress());
		}

	}

	@Override
	public void onServiceConnected() {
		// 服务绑定
		// 初始化Player相关信息
		mediaPlayerManager.initPlayerMain_SongInfo();

		// Applies only when a song came in the intent and no type was given.
		if (musicModle != null && type == null) {

			boolean ishas = false;
			for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList()
					.size(); i++) {

				// Compares Ids, not objects; player is called for each matching entry, and the
				// intent song is not added a second time.
				if (ChildrenZoneAppliction.getInstance().getList().get(i)
						.getId().equals(musicModle.getId())) {
					ishas = true;
					mediaPlayerManager.player(musicModle);
				}
			}

			if (!ishas) {

				ChildrenZoneAppliction.getInstance().getList().add(musicModle);

				// 数据库查询
				List<MusicModle> userInfos = finalDb.findAllByWhere(
						MusicModle.class, "Id = '" + escapeSql(musicModle.getId()) + "'");
				// 添加到播放列表
				musicModle.setIsPalyList(true);
				if (userInfos != null && userInfos.size() > 0) {
					// Keeps the stored favourite flag so that the update does not overwrite it
					// with the value carried by the intent.
					musicModle.setIsShouchang(userInfos.get(0).isShouchang());

					finalDb.update(musicModle);
				} else {
					finalDb.save(musicModle);
				}
				// Called before player so that the service's list already contains the appended
				// song when playback starts.
				mediaPlayerManager.resetPlayerList();
				mediaPlayerManager.player(musicModle);
			}
		}
		// 更新SongList
		updateSongItemList();

		// 设置本地播放个数
		UpdatePlayNubmer();

		// 设置当前播放模式图标
		UpdatePlayModleView();

	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the list and labels catch changes made elsewhere,
		// for example on the favourites screen.
		super.onResume();
		// 初始化Player相关信息
		mediaPlayerManager.initPlayerMain_SongInfo();
		// 更新SongList
		updateSongItemList();

		// 设置本地播放个数
		UpdatePlayNubmer();

	}

	@Override
	public void onServiceDisconnected() {

	}

	// 初始化列表
	private void updateSongItemList() {

		/** 设置播放暂停按钮操作 */
		UpdatePlayOrStopView();

		// 判空 刷新列表
		for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList()
				.size(); i++) {
			// Highlights each list row whose Id equals the current song and shows that row's title
			// and image; if there is no current song, nothing is selected.
			if (mediaPlayerManager.getSong() != null
					&& mediaPlayerManager
							.getSong()
							.getId()
							.equals(ChildrenZoneAppliction.getInstance()
									.getList().get(i).getId())) {

				adapter.setSelecot(i);
				if (iszhangwen) {

					// A name made of a single space counts as missing and is replaced by the
					// default label string.
					if (!" ".equals(mediaPlayerManager.getSong().getNameZy()))
						tv_player_song_info.setText(mediaPlayerManager
								.getSong().getNameZy());
					else
						tv_player_song_info
								.setText(R.string.appwidget_labelname_tw);

				} else {

					if (!" ".equals(mediaPlayerManager.getSong().getName()))
						tv_player_song_info.setText(mediaPlayerManager
								.getSong().getName());
					else
						tv_player_song_info
								.setText(R.string.appwidget_labelname);
				}

				// Skips loading when the image URL is null or empty, so the previous cover stays
				// visible.
				if (!TextUtils.isEmpty(mediaPlayerManager.getSong()
						.getImgUrl())) {

					imageLoader.displayImage(mediaPlayerManager.getSong()
							.getImgUrl(), iamge_back, ChildrenZoneAppliction
							.getInstance().getDisplayImageOptions());
				}
			}
		}

		// A subtitle value of a single space means there are no lyrics. Otherwise the file is
		// saved as "/<id>.lrc", e.g. Id 42 gives "/42.lrc", and it is downloaded again on each
		// refresh.
		if (mediaPlayerManager.getSong() != null
				&& !" ".equals(mediaPlayerManager.getSong().getSubtitles())) {
			// 下载字幕
			DownLoadGechi(mediaPlayerManager.getSong().getSubtitles(), "/"
					+ mediaPlayerManager.getSong().getId() + ".lrc");
		} else {
			gechi_Linear.setVisibility(View.GONE);
		}
	}

	/** 设置播放暂停按钮操作 */
	private void UpdatePlayOrStopView() {
		// The manager's state is read each time; the icon is only set here, never cached.
		int state = mediaPlayerManager.getPlayerState();
		// States 3 and 4 show the pause icon, and 2, 5 and 6 show the play icon. Any other state
		// leaves the icon unchanged.
		if (state == 3
				|| state == 4) {
			// 显示暂停按钮
			ibtn_player_control_play.setBackgroundResource(R.drawable.bofang_stop);
		} else if (state == 2
				|| state == 5 || state == 6) {
			// 显示播放按钮
			ibtn_player_control_play.setBackgroundResource(R.drawable.bofang_play);
		}
	}

	private void UpdateProgress(int percent) {
		// The float division is truncated to int before multiplying. With max 100 the factor is 1,
		// so 40 gives 40; with max 250 it is 2.5 truncated to 2, so 40 gives 80.
		int progress = percent * (int) (sb_player_playprogress.getMax() / 100f);
		sb_player_playprogress.setSecondaryProgress(progress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver and service binding done in initViewsAndData.
		unregisterReceiver(mediaPlayerBroadcastReceiver);
		mediaPlayerManager.unbindService();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back)// 返回
			AppManager.getInstance().finishActivity(this);
		else if (v.getId() == R.id.btn_shouchang)// 收藏
		{
			Intent intent = new Intent(this, Shouchang.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ibtn_player_control_menu)// 播放列表
		{
			// 显示播放列表
			if (isShow) {
				isShow = false;
				linearLayout.setVisibility(View.GONE);
			} else {
				isShow = true;
				linearLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.ibtn_player_control_mode)// 顺序 随机 ，单曲，循环播放
		{
			int player_mode = mediaPlayerManager.getPlayerMode();
			// Cycles 0, 1, 2, 3 and back to 0, in step with MODE_DRAWABLE_ID and the two mode name
			// arrays.
			if (player_mode == 3)
				player_mode = 0;
			else
				player_mode++;
			mediaPlayerManager.setPlayerMode(player_mode);
			ibtn_player_control_mode
					.setBackgroundResource(MODE_DRAWABLE_ID[player_mode]);
			if (iszhangwen) {
				ToastUtil.showShortToast(this, player_modeStr_tw[player_mode]);
			} else {
				ToastUtil.showShortToast(this, player_modeStr[player_mode]);
			}
		} else if (v.getId() == R.id.ibtn_player_control_pre)// 上一曲
		{
			// Shows the pause icon at once, before the service reports its state; a later flag 6
			// broadcast can correct it.
			ibtn_player_control_play.setBackgroundResource(R.drawable.bofang_stop);
			mediaPlayerManager.previousPlayer();
		} else if (v.getId() == R.id.ibtn_player_control_play)// 播放
		{
			// Checks the network first, then an empty list, and only then touches playback.
			if (!Common.getNetIsAvailable(this)) {

				if (iszhangwen) {
					ToastUtil.showShortToast(this,
							getString(R.string.wangluobukeyong_tw));
				} else {
					ToastUtil.showShortToast(this,
							getString(R.string.wangluobukeyong));
				}

			} else if (ChildrenZoneAppliction.getInstance().getList().size() <= 0) {
				if (iszhangwen) {
					ToastUtil.showShortToast(this,
							getString(R.string.qingxiantianjiagequ_tw));
				} else {
					ToastUtil.showShortToast(this,
							getString(R.string.qingxiantianjiagequ));
				}
			} else {
				if (mediaPlayerManager.getSong() != null) {
					PlayerOrPause();// 播放暂停
				} else {

					// With no current song, the first list entry is played; the size check above
					// ensures index 0 exists.
					MusicModle musicModle = (MusicModle) ChildrenZoneAppliction
							.getInstance().getList().get(0);
					if (musicModle != null) {

						mediaPlayerManager.player(musicModle);
					}
				}
			}
		} else if (v.getId() == R.id.ibtn_player_control_next)// 下一首
		{
			ibtn_player_control_play.setBackgroundResource(R.drawable.bofang_stop);
			mediaPlayerManager.nextPlayer();
		} else if (v.getId() == R.id.btn_yingchang_gechi) {// 隐藏歌词
			gechi_Linear.setVisibility(View.GONE);
		}
	}

	// 播放或者暂停
	private void PlayerOrPause() {
		// In this state a notice is shown instead of calling pauseOrPlayer, so the track is not
		// restarted.
		if (mediaPlayerManager.getPlayerState() == 5)// 播放完毕
		{
			if (iszhangwen) {
				ToastUtil.showShortToast(this,
						getString(R.string.bofangwanbi_tw));
			} else {
				ToastUtil.showShortToast(this, getString(R.string.bofangwanbi));
			}
		} else {
			mediaPlayerManager.pauseOrPlayer();// 播放暂停
			// The state is read again after toggling, so the icon follows what the service did
			// rather than what was requested.
			int state = mediaPlayerManager.getPlayerState();
			if (state == 3
					|| state == 4)// 播放
			{
				// 显示暂停按钮
				ibtn_player_control_play.setBackgroundResource(R.drawable.bofang_stop);
			} else if (state == 2) {
				// 显示播放按钮
				ibtn_player_control_play.setBackgroundResource(R.drawable.bofang_play);
			}
		}
	}

	// 处理歌词下载结果的Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				gechi_Linear.setVisibility(View.VISIBLE);
				try {
					// Loading failures hide the lyrics panel instead of leaving it empty; hasLrc
					// becomes true only on success, which enables the scrolling in flag 0
					// broadcasts.
					mLrc.setLrcPath((String) (msg.obj));
					hasLrc = true;
				} catch (Exception e) {
					e.printStackTrace();
					gechi_Linear.setVisibility(View.GONE);
				}
				break;
			case 2:
				// The download reported failure, so the lyrics panel stays hidden.
				gechi_Linear.setVisibility(View.GONE);
				break;
			case 3:
				gechi_Linear.setVisibility(View.VISIBLE);
				try {
					mLrc.setLrcPath((String) (msg.obj));
					hasLrc = true;
				} catch (Exception e) {
					e.printStackTrace();
					gechi_Linear.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 功能提供并启动线程下载更新字幕信息
	 */
	private void DownLoadGechi(final String url, final String name) {

		new Thread() {
			@Override
			public void run() {
				HttpDownloadHelper downloadHelper = new HttpDownloadHelper();

				// Result -1 maps to message 2 and hides the panel; 0 and 1 map to messages 1 and
				// 3, which both load the file. Any other result leaves what at 0, which the
				// Handler ignores.
				int resout = downloadHelper.downFile(url, "text/", name);

				Message msg = new Message();
				if (resout == -1) {
					msg.what = 2;
				} else if (resout == 0) {
					msg.what = 1;

					// The name already starts with "/", so Id 42 yields the external storage path
					// followed by "/text/42.lrc".
					msg.obj = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/text"
							+ name;
				} else if (resout == 1) {
					msg.what = 3;
					msg.obj = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/text"
							+ name;
				}

				// Views are not touched on this thread; the result goes through mHandler to the
				// main thread.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private class MediaPlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Falls back to -1 when the extra is absent, which matches no branch; only the type
			// check at the end still runs.
			int flag = intent
					.getIntExtra("flag", -1);
			intent.getIntExtra("playerMode", 0);
			intent.getIntExtra("playerState", 0);
			intent.getStringExtra("imgUrl");
			String title = intent.getStringExtra("title");
			intent.getStringExtra("singer");
			int percent = intent.getIntExtra("percent", 0);
			int currentPosition = intent.getIntExtra("currentPosition", 0);
			int duration = intent.getIntExtra("duration", 0);

			// Flags 2 and 1 trigger the same full refresh: title, times, duration as the bar max,
			// list selection, count, mode icon and buffer bar.
			if (flag == 2) { // 更新歌曲

				tv_player_song_info.setText(title);

				tv_player_playing_time
						.setText(Common.formatSecondTime(currentPosition));
				tv_player_playering_duration.setText(Common
						.formatSecondTime(duration));
				sb_player_playprogress.setMax(duration);
				sb_player_playprogress.setProgress(currentPosition);

				// 更新SongList
				updateSongItemList();

				// 设置本地播放个数
				UpdatePlayNubmer();

				// 设置当前播放模式图标
				UpdatePlayModleView();

				// 更新播放进度条
				UpdateProgress(percent);

			}
			if (flag == 1) { // 切换歌曲
				tv_player_song_info.setText(intent.getStringExtra("title"));

				tv_player_playing_time
						.setText(Common.formatSecondTime(currentPosition));
				tv_player_playering_duration.setText(Common
						.formatSecondTime(duration));
				sb_player_playprogress.setMax(duration);
				sb_player_playprogress.setProgress(currentPosition);

				// 更新SongList
				updateSongItemList();

				// 设置本地播放个数
				UpdatePlayNubmer();

				// 设置当前播放模式图标
				UpdatePlayModleView();

				// 更新播放进度条
				UpdateProgress(percent);

			} else if (flag == 0) {
				// 显示歌词
				if (hasLrc) {
					// Scrolls the lyrics to the manager's current progress, only once a lyrics
					// file has loaded.
					mLrc.changeCurrent(mediaPlayerManager.getPlayerProgress());
				}

				// 更新时间
				if (isSeekDrag == false) {
					tv_player_playing_time.setText(Common
							.formatSecondTime(currentPosition));
					tv_player_playering_duration.setText(Common
							.formatSecondTime(duration));
					// Skipped while dragging, so the thumb is not pulled away from the user's
					// finger.
					sb_player_playprogress.setProgress(currentPosition);
					sb_player_playprogress.setMax(duration);
				}
			} else if (flag == 4) {
				// 更新缓存进度条
				UpdateProgress(percent);
			} else if (flag == 3) {

				// 更新SongList
				updateSongItemList();
			} else if (flag == 5) {
				// 刷新播放列表
				adapter.replaceList(ChildrenZoneAppliction.getInstance()
						.getList());
			} else if (flag == 6) {
				// 播放、暂停或停止
				UpdatePlayOrStopView();
			}

			// Runs after every flag branch, so a screen opened with a type always refreshes the
			// buffer bar from the manager.
			if (type != null) {
				UpdateProgress(mediaPlayerManager.getPercent());
			}
		}
	}

}
