/*
 * Drives a mini player bar and a collapsible play queue, backed by a player service reached
 * through MediaPlayerManager. The manager is created in initViews, its service is started and
 * bound in onStart and unbound in onStop. A broadcast receiver registered over the same span
 * redraws title, singer, artwork, play icon, queue selection, count and mode icon according to an
 * int "flag" extra. The queue is the application-wide list from ChildrenZoneAppliction. Removing a
 * queue entry also updates or deletes its FinalDb row, depending on isShouchang, and asks the
 * manager to delete the song and reset its list. The iszhangwen flag picks between the plain and
 * the _tw strings throughout.
 */
package com.obletro.object.ui.fragment.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.adapter.MuzicBofangListAdapter;
import com.obletro.object.base.BaseFragment;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.CommonBaseAdapter;
import com.obletro.object.db.FinalDb;
import com.obletro.object.model.MusicModle;
import com.obletro.object.service.MediaPlayerManager;
import com.obletro.object.ui.activity.music.Bofang;
import com.obletro.object.util.Common;
import com.obletro.object.util.LogUtils;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MusicBofangFragment extends BaseFragment {
	/**
	 * Read from the application singleton when the fragment is constructed, so that instance must
	 * already exist.
	 */
	private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;

	private MuzicBofangListAdapter adapter;
	/**
	 * Indexed directly by the player mode, so only modes 0 to 3 are valid; the mode button's cycle
	 * stays inside that range.
	 */
	private static final int[] MODE_DRAWABLE_ID = { R.drawable.btn_leibiaoxunhuan, R.drawable.btn_shuijibofang,R.drawable.btn_danquxunhuan, R.drawable.btn_shuxubofang }; // 与播放模式的值相对应
	private ImageView muzic_image;
	private TextView muzic_name;
	private ListView muzic_list;
	private TextView muzic_zuozhe;
	private TextView muzic_number;
	private ImageButton btn_bofang;
	private ImageButton btn_xianyishou;
	private ImageButton btn_bofangliebiao;
	private LinearLayout linearLayout;
	private LinearLayout into_bofang;
	/**
	 * Tracks whether the queue panel is shown; it starts false, so the first tap on the list
	 * button makes the panel visible.
	 */
	private boolean isShow;
	private ImageButton btn_modle;
	private ImageButton btn_delete;
	private MediaPlayerBroadcastReceiver mediaPlayerBroadcastReceiver;
	private MediaPlayerManager mediaPlayerManager;
	/**
	 * Both name arrays are indexed by the same mode value as MODE_DRAWABLE_ID and shown as a toast
	 * after each mode change.
	 */
	private String[] player_modeStr;
	private String[] player_modeStr_tw;
	private boolean iszhangwen;
	/**
	 * These three are overwritten from the extras of every broadcast the receiver gets, before the
	 * flag is examined.
	 */
	private String albumPic;
	private String title;
	private String signer;
	private FinalDb finalDb;

	@Override
	protected int getContentVew() {
		return R.layout.fragment_of_music_bofang_linear;
	}

	@Override
	protected void onSuccess(int requestCode, String response) {

	}

	@Override
	protected void onFailure(int requestCode, String errorMsg) {

	}

	/* 转义SQL字符串中的单引号 */
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value can sit inside a quoted where-clause literal,
		// e.g. ab'c becomes ab''c; a null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	protected void initViews(View v) {
        // The language flag is read only once here, so a later language change is not picked up by
        // this fragment's views.
        iszhangwen= ChildrenZoneAppliction.getInstance().getYuyan();
		finalDb=ChildrenZoneAppliction.getInstance().getFinalDb();
		muzic_image=(ImageView) v.findViewById(R.id.muzic_image);
		btn_bofang=(ImageButton) v.findViewById(R.id.liebiao_bofang);
		btn_xianyishou=(ImageButton) v.findViewById(R.id.xiayishou_bofang);
		btn_bofangliebiao=(ImageButton) v.findViewById(R.id.bofang_liebiao);
		muzic_name=(TextView) v.findViewById(R.id.muzic_name);
		muzic_zuozhe=(TextView) v.findViewById(R.id.muzic_yiangchang_name);
		into_bofang=(LinearLayout) v.findViewById(R.id.into_boangjiemain);
		muzic_number=(TextView) v.findViewById(R.id.muzic_bofang_list_titlei_name);

		YuYanUtils.setTextView(getActivity(), muzic_name, 22);
		YuYanUtils.setTextView(getActivity(), muzic_zuozhe, 18);
		YuYanUtils.setTextView(getActivity(), muzic_number, 22);

		btn_bofang.setOnClickListener(this);
		btn_xianyishou.setOnClickListener(this);
		btn_bofangliebiao.setOnClickListener(this);
		into_bofang.setOnClickListener(this);
		// The manager is only constructed here; the service is not started or bound until onStart.
		mediaPlayerManager = new MediaPlayerManager(activity);
		mediaPlayerManager.setConnectionListener(new MediaPlayerManager.ServiceConnectionListener() {
			@Override
			public void onServiceDisconnected() {

			}

			@Override
			public void onServiceConnected() {
				// Runs the same refresh as onResume, plus the mode icon, once the binding
				// completes.
				mediaPlayerManager.initPlayerMain_SongInfo();
				updateSongItemList();
				UpdatePlayNubmer();
				UpdatePlayModleView();
			}
		});

		linearLayout=(LinearLayout) v.findViewById(R.id.muzic_bofang_list);
		btn_modle=(ImageButton) v.findViewById(R.id.muzic_bofang_list_title_bofangmodle);
		btn_delete=(ImageButton) v.findViewById(R.id.muzic_bofang_list_title_delete);
		muzic_list=(ListView) v.findViewById(R.id.muzic_bofang_list_1);

		btn_modle.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
					/* Initial MuzicBofangListAdapter-Class */
		adapter = new MuzicBofangListAdapter(activity);
					/* 决定Adapter */
		muzic_list.setAdapter(adapter);
		adapter.setHolderClick(new CommonBaseAdapter.ViewHolderClick<MusicModle>() {

			@Override
			public void onViewClick(View view, MusicModle modle,int pos) {
				// The stored row is looked up before branching because both the play and the
				// remove branch need to know whether one exists.
				List<MusicModle> userInfos=finalDb.findAllByWhere(MusicModle.class, "Id = '"+escapeSql(modle.getId())+"'");
				if(view.getId()==R.id.muzic_bofang) {
					// Starts the tapped song, marks it as in the play list, then updates the
					// stored row or inserts a new one.
					mediaPlayerManager.player(modle);
					modle.setIsPalyList(true);
					if(userInfos!=null&&userInfos.size()>0){
						finalDb.update(modle);
					}else{
						finalDb.save(modle);
					}
					adapter.notifyDataSetChanged();
				} else if(view.getId()==R.id.zhuji_gengduo){
					// Removes by adapter position from the shared list first. A stored row with
					// isShouchang true is kept with its play-list mark cleared, and any other
					// stored row is deleted. With no stored row, the database is left alone.
					ChildrenZoneAppliction.getInstance().getList().remove(pos);
					if(userInfos!=null&&userInfos.size()>0){
						if(userInfos.get(0).isShouchang()) {
							modle.setIsPalyList(false);
							finalDb.update(modle);
						} else{
							finalDb.delete(modle);
						}
					}

					// After the database step, the manager drops the song, reloads its
					// current-song info and rebuilds its list, then the adapter and count are
					// redrawn.
					mediaPlayerManager.delete(modle);
					mediaPlayerManager.initPlayerMain_SongInfo();
					mediaPlayerManager.resetPlayerList();
					adapter.notifyDataSetChanged();
					UpdatePlayNubmer();

				}
			}
		});
		player_modeStr = getResources().getStringArray(R.array.player_mode);
		player_modeStr_tw = getResources().getStringArray(R.array.player_mode_tw);
	}

	@Override
	protected void setData() {
		// Hands the shared application list to the adapter, so the queue shows whatever that list
		// holds at this point.
		adapter.replaceList(ChildrenZoneAppliction.getInstance().getList());
	}

	@Override
	public void onStart() {
		LogUtils.e("MusicBofangFragment ==>onStart");
		super.onStart();
		/* 注册广播接收者 */
		mediaPlayerBroadcastReceiver = new MediaPlayerBroadcastReceiver();
		// Only broadcasts with exactly this action reach the receiver.
		activity.registerReceiver(mediaPlayerBroadcastReceiver, new IntentFilter("com.obletro.object.player.brocast"));
		/* 启动服务 */
		mediaPlayerManager.startAndBindService();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes song info, queue selection and count each time the fragment resumes; the mode
		// icon is redrawn only on service connection or by broadcasts.
		mediaPlayerManager.initPlayerMain_SongInfo();
		updateSongItemList();
		UpdatePlayNubmer();
	}

	@Override
	public void onStop() {
		super.onStop();
		/* 卸载广播接收者 */
		activity.unregisterReceiver(mediaPlayerBroadcastReceiver);
		/* 先卸载广播接收者，再解绑服务 */
		mediaPlayerManager.unbindService();
	}

	/* 更新「歌曲列表」的状态*/
	private void updateSongItemList() {
		// Sets the play icon first, then scans the shared list for the entry whose id equals the
		// current song's id. When no song is loaded or no id matches, only the icon changes. The
		// name falls back to the placeholder label only when both name and nameZy are empty;
		// otherwise the field for the current language is shown, even if that one alone is empty,
		// e.g. name "A" with nameZy "" in _tw mode shows "".
		UpdatePlayOrStopView();
		for (int i = 0; i < ChildrenZoneAppliction.getInstance().getList().size(); i++) {
			if (mediaPlayerManager.getSong() != null&& mediaPlayerManager.getSong().getId().equals(((MusicModle) ChildrenZoneAppliction.getInstance().getList().get(i)).getId())) {
				adapter.setSelecot(i);
				if (("").equals(mediaPlayerManager.getSong().getName())&&("").equals(mediaPlayerManager.getSong().getNameZy())) {
					if(iszhangwen){
						muzic_name.setText(R.string.appwidget_labelname_tw);
					}else{
						muzic_name.setText(R.string.appwidget_labelname);
					}
							} else {
					if(iszhangwen){
						muzic_name.setText(mediaPlayerManager.getSong().getNameZy());
					}else{
						muzic_name.setText(mediaPlayerManager.getSong().getName());
					}
				}
						
						
				if (("").equals(mediaPlayerManager.getSong().getSigner())&&("").equals(mediaPlayerManager.getSong().getSignerZy())) {
					if(iszhangwen){
						muzic_zuozhe.setText(R.string.appwidget_labelname_tw);
					}else{
						muzic_zuozhe.setText(R.string.appwidget_labelname);
					}
							} else {
					if(iszhangwen){
						muzic_zuozhe.setText(mediaPlayerManager.getSong().getSignerZy());
					}else{
						muzic_zuozhe.setText(mediaPlayerManager.getSong().getSigner());
					}
				}
				if(!TextUtils.isEmpty(mediaPlayerManager.getSong().getThumbImg())){
					imageLoader.displayImage(mediaPlayerManager.getSong().getThumbImg(), muzic_image, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
				}

			}
		}
	}
				/* 更新当前「播放个数」 */
	private void UpdatePlayNubmer() {
		// Builds the list label, the left string, the list size and the right string; with three
		// queued songs the size part reads 3.
		if(iszhangwen){
			muzic_number.setText(getString(R.string.bofangliebiao_tw)+getString(R.string.zuokuahao_tw)+ChildrenZoneAppliction.getInstance().getList().size()+getString(R.string.youkuahao_tw));
		}else{
			muzic_number.setText(getString(R.string.bofangliebiao)+getString(R.string.zuokuahao)+ChildrenZoneAppliction.getInstance().getList().size()+getString(R.string.youkuahao));
		}
	}
				/* 状态：正在播放，显示暂停图标；状态：暂停 显示播放图标 */
	private void UpdatePlayOrStopView() {
		// State 3 or 4 shows the stop icon, and 2, 5 or 6 shows the play icon. Any other value
		// leaves the icon as it was.
		int state = mediaPlayerManager.getPlayerState();
		switch (state) {
		case 3:/* 正在播放 */
		case 4:/* 缓冲中 */
			btn_bofang.setBackgroundResource(R.drawable.bofang_linear_stop);
			break;
		case 2:/* 暂停 */
		case 5:/* 播放结束 */
		case 6:/* 停止播放 */
			btn_bofang.setBackgroundResource(R.drawable.bofang_linear_play);
			break;
		}
	}

	/* 刷新播放模式 */
	private void UpdatePlayModleView() {
		// The mode value doubles as the index into MODE_DRAWABLE_ID.
		int mode = mediaPlayerManager.getPlayerMode();
		btn_modle.setBackgroundResource(MusicBofangFragment.MODE_DRAWABLE_ID[mode]);;
	}
							/* 暂停 或 开始播放 */
	private void PlayerOrPause() {
		// State 5 blocks the toggle and only shows a toast, so a finished song is not restarted
		// from this button.
		if (mediaPlayerManager.getPlayerState() == 5) {

				if(iszhangwen){
					ToastUtil.showShortToast(activity, activity.getString(R.string.bofangwanbi_tw));
				}else{
					ToastUtil.showShortToast(activity, activity.getString(R.string.bofangwanbi));
				}
			
			return;
} /* 更新状态 */
		mediaPlayerManager.pauseOrPlayer();
		// The state is read again after the toggle; only 2, 3 and 4 change the icon, and any other
		// value leaves it as it was.
		int state = mediaPlayerManager.getPlayerState();
		switch (state) {
		case 3:
		case 4:
			btn_bofang.setBackgroundResource(R.drawable.bofang_linear_stop);
			break;

		case 2:
			btn_bofang.setBackgroundResource(R.drawable.bofang_linear_play);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		/* 播放或暂停 */
		if(v.getId()==R.id.liebiao_bofang) {
			// The network check comes before the empty-queue check, so with no network the toast
			// is the network one even when the queue is empty.
			if (!Common.getNetIsAvailable(activity)) {
				if(iszhangwen){
					ToastUtil.showShortToast(activity, activity.getString(R.string.wangluobukeyong_tw));
				}else{
					ToastUtil.showShortToast(activity, activity.getString(R.string.wangluobukeyong));
				}

				return;
			}

			if (ChildrenZoneAppliction.getInstance().getList().size() <= 0) {
				if(iszhangwen){
					ToastUtil.showShortToast(activity, activity.getString(R.string.qingxiantianjiagequ_tw));
				}else{
					ToastUtil.showShortToast(activity, activity.getString(R.string.qingxiantianjiagequ));
				}
				return;
			}

			// Play/pause toggles the player's current song; with none loaded the first entry is
			// started.
			MusicModle song = (MusicModle) ChildrenZoneAppliction.getInstance().getList().get(0);

			// With a song already loaded, the button toggles it; the first list entry is only used
			// when nothing is loaded.
			if (mediaPlayerManager.getSong() != null) {
				PlayerOrPause();
			} else {
				mediaPlayerManager.player(song);
			}
		} else if(v.getId()==R.id.xiayishou_bofang) {
			/* 下一首 */
			if (ChildrenZoneAppliction.getInstance().getList().size() <= 0) {
				if(iszhangwen){
					ToastUtil.showShortToast(activity, activity.getString(R.string.qingxiantianjiagequ_tw));
				}else{
					ToastUtil.showShortToast(activity, activity.getString(R.string.qingxiantianjiagequ));
				}
				return;
			}
						/* 更新播放状态 */
			btn_bofang
					.setBackgroundResource(R.drawable.bofang_linear_play);

			// The play icon is set before nextPlayer runs; later broadcasts or refreshes can
			// replace it.
			mediaPlayerManager.nextPlayer();

		} else if(v.getId()==R.id.into_boangjiemain) {
			/* 跳转到播放界面 */
			Intent intent=new Intent(activity,Bofang.class);
			// Passes the current song, which is null when nothing is loaded, along with a type
			// marker for the player screen.
			intent.putExtra("modle",mediaPlayerManager.getSong());
			intent.putExtra("type","playerLinear");
			activity.startActivity(intent);
		}else if(v.getId()==R.id.bofang_liebiao){
			if(isShow){
				isShow=false;
				linearLayout.setVisibility(View.GONE);
			}else{
				isShow=true;
				linearLayout.setVisibility(View.VISIBLE);
			}
			/* 判断「播放列表」应否弹出 */
		}else if(v.getId()==R.id.muzic_bofang_list_title_bofangmodle){
			/* 改变播放模式 */
			int mode = mediaPlayerManager.getPlayerMode();
			// Cycles the modes 0→1→2→3→0, e.g. mode 3 becomes 0.
			mode = mode == 3 ? 0 : mode + 1;
			mediaPlayerManager.setPlayerMode(mode);
			btn_modle.setBackgroundResource(MusicBofangFragment.MODE_DRAWABLE_ID[mode]);

			if(iszhangwen){
				ToastUtil.showShortToast(activity, player_modeStr_tw[mode]);
			}else{
				ToastUtil.showShortToast(activity, player_modeStr[mode]);
			}
		}else if(v.getId()==R.id.muzic_bofang_list_title_delete){
			// Every entry gets the same database handling as a single removal. An empty list skips
			// everything, including the manager reset and the redraw.
			List<MusicModle> list=ChildrenZoneAppliction.getInstance().getList();
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					MusicModle modle=list.get(i);
					List<MusicModle> userInfos=finalDb.findAllByWhere(MusicModle.class, "Id = '"+escapeSql(modle.getId())+"'");
							if(userInfos!=null&&userInfos.size()>0){
								if(userInfos.get(0).isShouchang()){
								modle.setIsPalyList(false);
								finalDb.update(modle);
								}else{
									finalDb.delete(modle);
								}
							}
				}
				// The list is cleared only after the loop, so the iteration over it is not
				// disturbed.
				ChildrenZoneAppliction.getInstance().getList().clear();
				// The manager is asked to drop a song only when one is loaded, because the delete
				// call needs the current song.
				if(mediaPlayerManager.getSong()!=null){
					mediaPlayerManager.delete(mediaPlayerManager.getSong());
					mediaPlayerManager.initPlayerMain_SongInfo();
				}

				mediaPlayerManager.resetPlayerList();
				adapter.notifyDataSetChanged();
				UpdatePlayNubmer();
			}
		}

	}

	public MediaPlayerManager getMediaPlayerManager() {
		return mediaPlayerManager;
	}

	public MuzicBofangListAdapter getAdapter() {
		return adapter;
	}

	/* 服务传递广播到 「当前类」 */
	private class MediaPlayerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/* 标识 */
			int flag = intent.getIntExtra("flag", -1);
			intent.getIntExtra("playerMode", 0);
			int playerState = intent.getIntExtra("playerState", 0);
			albumPic=intent.getStringExtra("albumPic");
			title=intent.getStringExtra("title");
			signer=intent.getStringExtra("singer");

			switch (flag) {
			case 5:
									/* 重置播放列表 */
				adapter.replaceList(ChildrenZoneAppliction.getInstance().getList());
				break;
			case 1:
									/* Start Player */
				if(("").equals(title)){
					muzic_name.setText(R.string.appwidget_labelname);
				} else{
					muzic_name.setText(title);
				}
				if(("").equals(signer)){
					muzic_zuozhe.setText(R.string.appwidget_labelname);
				} else{
					muzic_zuozhe.setText(signer);
				}
				if(!TextUtils.isEmpty(albumPic)){
					imageLoader.displayImage(albumPic, muzic_image, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
				}
				// After the broadcast's own text and artwork are applied, the full refresh runs as
				// well, so the current song's fields in the manager get the final say.
				updateSongItemList();
				UpdatePlayNubmer();
				UpdatePlayModleView();
				break;
			case 2:
								/* 更新播放状态 */
				if(("").equals(title)){
					muzic_name.setText(R.string.appwidget_labelname);
				} else{
					muzic_name.setText(title);
				}
				if(("").equals(signer)){
					muzic_zuozhe.setText(R.string.appwidget_labelname);
				} else{
					muzic_zuozhe.setText(signer);
				}
				if(!TextUtils.isEmpty(albumPic)){
					imageLoader.displayImage(albumPic, muzic_image, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
				}
				// Only states 2, 3 and 4 change the icon here.
				switch (playerState) {
					case 3:
					case 4:/* 状态正在播放 */
						btn_bofang.setBackgroundResource(R.drawable.bofang_linear_stop);
						break;
					case 2:/* 状态停止播放 */
						btn_bofang.setBackgroundResource(R.drawable.bofang_linear_play);
						break;
				}
				UpdatePlayNubmer();
				/* 更新播放模式 */
				UpdatePlayModleView();
									break;
			// Flag 3 re-selects the current song in the queue and redraws its details.
			case 3:
							/* 更新歌曲列表状态 */
				updateSongItemList();
				break;
			// Flag 6 redraws only the play icon and the mode icon.
			case 6:
								/* 「播放模式」值发生改变，重绘 */
				UpdatePlayOrStopView();
				UpdatePlayModleView();
				break;
			}
		}
	}
}
