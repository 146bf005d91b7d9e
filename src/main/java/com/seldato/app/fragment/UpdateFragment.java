/*
 * Shows the list of app entries awaiting an update. initView rebuilds the list from the
 * comma-joined "updateId" ids in ACache, keeping only entries whose state is "update", and
 * onDestroyView writes the list back. The adapter reports row gestures through mHandler, and the
 * activity's shared title bar switches between normal mode and a selection mode flagged by the
 * static UpdateListViewAdapter.checkEnble. Checked entries are either handed to showDownloadDialog
 * or passed to the static ignoreListener, and either way they are dropped from the list; entries
 * returned from IgnoreFragment go back at the top. Each list change ends with updateData, which
 * refreshes the adapter and the select-all label.
 */
package com.seldato.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.UpdateListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PhoneInfoUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4Downloader;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;

public class UpdateFragment extends Fragment {

	public static final String tag = UpdateFragment.class.getSimpleName();

	/**
	 * Receives entries the user ignores, from both the single-row and the bulk ignore path; it is
	 * static, so the last value given to setIgnoreListener applies to every instance.
	 */
	private static IgnoreListener ignoreListener;
	/**
	 * 长按事件
	 */
	public static final int longOnclick = 1;
	/**
	 * 设置选中状态
	 */
	public static final int checkOnclick = 2;
	/**
	 * 切换选中状态
	 */
	public static final int checkOnclickitemR = 3;
	/**
	 * 更新事件
	 */
	public static final int updateOnclick = 4;
	/**
	 * 忽略事件
	 */
	public static final int ignoreOnclick = 5;

	/**
	 * Root view kept across onCreateView calls, so the list and its state survive when the page's
	 * view is recreated; initView inflates it only once.
	 */
	private View view;
	private ListView listView;
	private UpdateListViewAdapter adapter;
	/**
	 * Entries shown in the list, handed to the adapter at construction; every change here is
	 * followed by updateData so the list redraws.
	 */
	private List<DownloadData> downloadDatas;

	private FrameLayout pagertabfl;
	private ControlScrollViewPager4Downloader mViewPager;
	private ImageView back;
	private TextView cancel;
	private TextView title;
	private TextView checkAll;
	private TextView update;
	private TextView ignoe;
	/**
	 * Static flag that is true while this page is visible to the user; the listener registered
	 * with IgnoreFragment shows updateTip only when it is false.
	 */
	private static boolean isShow = false;
	private ImageView updateTip;

	/**
	 * Handles row events sent by UpdateListViewAdapter: what is one of the constants above, arg1
	 * is the row position, and arg2 equal to 0 means checked while any other value means
	 * unchecked. The no-argument Handler constructor binds it to the Looper of the thread that
	 * creates the fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				int postion = msg.arg1;
				boolean check = false;
				if (msg.arg2 == 0) {
					check = true;
				}
				switch (msg.what) {
				case longOnclick:
					// A long press enters selection mode only once and is ignored while checkEnble
					// is already true. Entering hides the back button, the tabs and pager swiping,
					// and shows the selection actions.
					if (!UpdateListViewAdapter.checkEnble) {
						back.setVisibility(View.GONE);
						pagertabfl.setVisibility(View.GONE);
						mViewPager.setScrollable(false);
						checkAll.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.VISIBLE);
						update.setVisibility(View.VISIBLE);
						ignoe.setVisibility(View.VISIBLE);
						title.setText("");
						// Leaves just the pressed row checked: for arg1 = 2 in a four-row list,
						// row 2 becomes checked and rows 0, 1 and 3 unchecked. Each row is written
						// back to ACache under its id so the flag persists.
						for (int i = 0; i < downloadDatas.size(); i++) {
							if (postion == i) {
								DownloadData downloadData = downloadDatas.get(i);
								downloadData.setChecked(true);
								downloadDatas.set(i, downloadData);
								ACache.get(getActivity()).put(downloadData.getId(), downloadData);
								continue;
							}
							DownloadData downloadData = downloadDatas.get(i);
							downloadData.setChecked(false);
							downloadDatas.set(i, downloadData);
							ACache.get(getActivity()).put(downloadData.getId(), downloadData);
						}
						UpdateListViewAdapter.checkEnble = true;
						updateData();
					}
					break;
				// Sets the row's check state from arg2, so arg1 = 1, arg2 = 0 checks row 1; other
				// rows are left as they are.
				case checkOnclick:
					for (int i = 0; i < downloadDatas.size(); i++) {
						if (postion == i) {
							DownloadData downloadData = downloadDatas.get(i);
							downloadData.setChecked(check);
							downloadDatas.set(i, downloadData);
							ACache.get(getActivity()).put(downloadData.getId(), downloadData);
							continue;
						}
					}
					updateData();
					break;
				// Flips the row's current check state instead of taking it from arg2.
				case checkOnclickitemR:
					for (int i = 0; i < downloadDatas.size(); i++) {
						if (postion == i) {
							DownloadData downloadData = downloadDatas.get(i);
							downloadData.setChecked(!downloadDatas.get(i).isChecked());
							downloadDatas.set(i, downloadData);
							ACache.get(getActivity()).put(downloadData.getId(), downloadData);
							continue;
						}
					}
					updateData();
					break;
				// Drops the row at arg1 from the list; this handler starts no download itself.
				case updateOnclick:
					downloadDatas.remove(postion);
					updateData();
					break;
				case ignoreOnclick:
					// Wraps the single row in a list because IgnoreListener.update takes a list.
					// The row is handed over before it is removed by position, so the right entry
					// is read.
					List<DownloadData> downloadDatasTemp = new ArrayList<DownloadData>();
					downloadDatasTemp.add(downloadDatas.get(postion));
					ignoreListener.update(downloadDatasTemp);
					downloadDatas.remove(postion);
					updateData();
					break;
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		};
	};
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Dispatches on the clicked view's id; back and title both close the activity, and
				// the other buttons act on the selection mode entered by a long press.
				if (v.getId() == Rm.id.back) {
					// 返回
					getActivity().finish();
				} else if (v.getId() == Rm.id.title) {
					// 标题
					getActivity().finish();
				} else if (v.getId() == Rm.id.cancel) {
					// 取消
					back.setVisibility(View.VISIBLE);
					// Restores the tabs, pager swiping and title, and clears checkEnble so a later
					// long press can enter selection mode again.
					pagertabfl.setVisibility(View.VISIBLE);
					mViewPager.setScrollable(true);
					checkAll.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					update.setVisibility(View.GONE);
					ignoe.setVisibility(View.GONE);
					title.setText(Rm.string.text_82);
					UpdateListViewAdapter.checkEnble = false;
					updateData();
				} else if (v.getId() == Rm.id.checkAll) {
					// 全选 取消
					if (getResources().getString(Rm.string.text_83).equals(checkAll.getText().toString())) {
						// The button's action is read from its current label. Showing text_83
						// means at least one entry is unchecked (see updateData), so all get
						// checked; any other label unchecks all. Each change is saved to ACache.
						for (int i = 0; i < downloadDatas.size(); i++) {
								DownloadData downloadData = downloadDatas.get(i);
								downloadData.setChecked(true);
								downloadDatas.set(i, downloadData);
								ACache.get(getActivity()).put(downloadData.getId(), downloadData);
						}
						updateData();
					} else {
						for (int i = 0; i < downloadDatas.size(); i++) {
							DownloadData downloadData = downloadDatas.get(i);
							downloadData.setChecked(false);
							downloadDatas.set(i, downloadData);
							ACache.get(getActivity()).put(downloadData.getId(), downloadData);
						}
						updateData();
					}
				} else if (v.getId() == Rm.id.update) {
					// 更新
					boolean isExist = false;
					// An update with nothing checked only shows a toast and leaves the list as it
					// is.
					for (int i = 0; i < downloadDatas.size(); i++) {
						if (downloadDatas.get(i).isChecked()) {
							isExist = true;
							break;
						}
					}
					if (isExist) {
						List<DownloadData> downloadDatasTemp = new ArrayList<DownloadData>();
						// Each checked entry goes to showDownloadDialog, which either starts the
						// download or opens a dialog for that entry. The list is then rebuilt from
						// the unchecked entries, so checked ones leave it before any dialog is
						// answered.
						for (int i = 0; i < downloadDatas.size(); i++) {
							DownloadData downloadData = downloadDatas.get(i);
							if (downloadData.isChecked()) {
								showDownloadDialog(downloadData);
							} else {
								downloadDatasTemp.add(downloadData);
							}
						}
						downloadDatas.clear();
						downloadDatas.addAll(downloadDatasTemp);
						updateData();
					} else {
						ToastCustom.makeText(getActivity(), Rm.string.text_95, Toast.LENGTH_SHORT).show();
					}
				} else if (v.getId() == Rm.id.ignoe) {
					// 忽略
					boolean isExist = false;
					// Ignore works like update, but the checked entries are passed together in one
					// list to ignoreListener and the unchecked ones stay.
					for (int i = 0; i < downloadDatas.size(); i++) {
						if (downloadDatas.get(i).isChecked()) {
							isExist = true;
							break;
						}
					}
					if (isExist) {
						List<DownloadData> downloadDatasCheck = new ArrayList<DownloadData>();
						List<DownloadData> downloadDatasUnCheck = new ArrayList<DownloadData>();
						for (int i = 0; i < downloadDatas.size(); i++) {
							DownloadData downloadData = downloadDatas.get(i);
							if (downloadData.isChecked()) {
								downloadDatasCheck.add(downloadData);
							} else {
								downloadDatasUnCheck.add(downloadData);
							}
						}
						ignoreListener.update(downloadDatasCheck);
						downloadDatas.clear();
						downloadDatas.addAll(downloadDatasUnCheck);
						updateData();
					} else {
						ToastCustom.makeText(getActivity(), Rm.string.text_96, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			initView(inflater, container);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Rebinds the activity's title-bar views and click handlers on each show. The bar is
		// shared, so the labels and listeners are reset every time. isShow marks this page as
		// visible until it is hidden or paused.
		if (isVisibleToUser) {// 可见时初始化标题栏
			back = (ImageView) getActivity().findViewById(Rm.id.back);
			cancel = (TextView) getActivity().findViewById(Rm.id.cancel);
			title = (TextView) getActivity().findViewById(Rm.id.title);
			checkAll = (TextView) getActivity().findViewById(Rm.id.checkAll);
			update = (TextView) getActivity().findViewById(Rm.id.update);
			ignoe = (TextView) getActivity().findViewById(Rm.id.ignoe);
			updateTip = (ImageView) getActivity().findViewById(Rm.id.updateTip);
			updateTip.setVisibility(View.INVISIBLE);
			isShow = true;
			cancel.setText(Rm.string.text_81);
			title.setText(Rm.string.text_82);
			checkAll.setText(Rm.string.text_83);
			update.setText(Rm.string.text_93);
			ignoe.setText(Rm.string.text_94);
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			cancel.setOnClickListener(mClickListener);
			checkAll.setOnClickListener(mClickListener);
			update.setOnClickListener(mClickListener);
			ignoe.setOnClickListener(mClickListener);
		} else {
			isShow = false;
		}
	}

	@Override
	public void onPause() {
		try {
			isShow = false;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onPause();
	}



	@Override
	public void onDestroyView() {
		try {
			// Saves the ids of the remaining entries as one comma-joined string with a trailing
			// comma, so ids a and b become "a,b,". initView splits it on commas and skips empty
			// parts; an empty list stores "", which initView treats as no entries.
			if (downloadDatas != null) {
				String updateId = "";
				for (int i = 0; i < downloadDatas.size(); i++) {
					updateId += downloadDatas.get(i).getId() + ",";
				}
				ACache.get(getActivity()).put("updateId", updateId);
			}
			// Resets the static selection flag so a recreated page starts in normal mode.
			UpdateListViewAdapter.checkEnble = false;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		try {
			// Unregisters the callback set in initView so IgnoreFragment stops calling into this
			// instance after it is destroyed.
			IgnoreFragment.setUpdateListener(null);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroy();
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		try {
			// Builds the page only on the first call; later calls reuse the cached view and list.
			if (view == null) {
				LogUtil.i(tag, "view=" + view);
				view = inflater.inflate(Rm.layout.f_fragment_update, container, false);
				listView = (ListView) view.findViewById(Rm.id.listView);
				// The title bar, tabs and pager belong to the activity, so they are looked up
				// through getActivity rather than in the inflated view.
				pagertabfl = (FrameLayout) getActivity().findViewById(Rm.id.pagertabfl);
				mViewPager = (ControlScrollViewPager4Downloader) getActivity().findViewById(Rm.id.downloadViewpager);
				back = (ImageView) getActivity().findViewById(Rm.id.back);
				cancel = (TextView) getActivity().findViewById(Rm.id.cancel);
				title = (TextView) getActivity().findViewById(Rm.id.title);
				checkAll = (TextView) getActivity().findViewById(Rm.id.checkAll);
				update = (TextView) getActivity().findViewById(Rm.id.update);
				ignoe = (TextView) getActivity().findViewById(Rm.id.ignoe);
				updateTip = (ImageView) getActivity().findViewById(Rm.id.updateTip);
				downloadDatas = new ArrayList<DownloadData>();
				String updateId = ACache.get(getActivity()).getAsString("updateId");
				String[] updateIds = null;
				if (updateId != null && !"".equals(updateId)) {
					updateIds = updateId.split(",");
				}
				// Only cached entries whose state is "update" are shown; other ids in the string
				// are dropped and are not written back by onDestroyView.
				if (updateIds != null) {
					for (int i = 0; i < updateIds.length; i++) {
						String id = updateIds[i];
						if (id != null && !"".equals(id)) {
							DownloadData downloadData = (DownloadData) ACache.get(getActivity()).getAsObject(id);
							if ("update".equals(downloadData.getState())) {
								downloadDatas.add(downloadData);
							}
						}
					}
				}
				adapter = new UpdateListViewAdapter(getActivity(), downloadDatas, mHandler);
				listView.setAdapter(adapter);
				// Entries that IgnoreFragment sends back are inserted at the top of the list; when
				// this page is not visible, the updateTip badge is shown to signal them.
				IgnoreFragment.setUpdateListener(new IgnoreFragment.UpdateListener() {
					@Override
					public void update(List<DownloadData> downloadDatas) {
						try {
							UpdateFragment.this.downloadDatas.addAll(0, downloadDatas);
							updateData();
							if(!isShow){
								updateTip.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							LogUtil.e(tag, e);
						}
					}
				});
			}
			// A View can have only one parent, so the cached view is detached from the container
			// it was last added to before it is returned for re-attaching.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * 显示下载提示对话框
	 */
	private void showDownloadDialog(final DownloadData downloadData) {
		// Reads the saved no-wifi setting; a value of "on" makes the user confirm each download.
		String nowifi = ACache.get(getActivity()).getAsString("nowifi");
		// Starts the download at once on a background thread when the "nowifi" setting is not "on"
		// (the options screen shows unset as off) or getNet returns "4". When it is "on", the user
		// confirms first.
		if (!"on".equals(nowifi) || "4".equals(PhoneInfoUtil.getNet(getActivity()))) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						new DownloadMgr(downloadData, getActivity()).start();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}).start();
		} else if ("on".equals(nowifi)) {
			// Non-cancellable confirmation dialog. OK starts the download on a background thread
			// and, if the checkbox is ticked, stores "off" so later calls skip the dialog. Cancel
			// only closes it, and the entry is not put back in the list.
			final Dialog dialog = new Dialog(getActivity(), Rm.style.F_CustomDialog);
			dialog.setCancelable(false);
			dialog.setContentView(Rm.layout.f_custom_dialog);
			final CheckBox checkbox = (CheckBox) dialog.findViewById(Rm.id.checkbox);
			TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
			TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									new DownloadMgr(downloadData, getActivity()).start();
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						}).start();
						if (checkbox.isChecked()) {
							ACache.get(getActivity()).put("nowifi", "off");
						}
						dialog.dismiss();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Refreshes the list and sets the select-all label: text_83 if any entry is unchecked,
	 * otherwise text_86. isAllCheck is true when some entry is unchecked, not when all are
	 * checked; an empty list gives text_86.
	 */
	private void updateData() {
		try {
			adapter.notifyDataSetChanged();
			boolean isAllCheck = false;
			for (int i = 0; i < downloadDatas.size(); i++) {
				if (!downloadDatas.get(i).isChecked()) {
					isAllCheck = true;
					break;
				}
			}
			if (isAllCheck) {
				checkAll.setText(Rm.string.text_83);
			} else {
				checkAll.setText(Rm.string.text_86);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * Replaces the static ignore listener and returns the same value passed in.
	 */
	public static IgnoreListener setIgnoreListener(IgnoreListener ignoreListener) {
		UpdateFragment.ignoreListener = ignoreListener;
		return ignoreListener;
	}

	public interface IgnoreListener {
		public void update(List<DownloadData> downloadDatas);
	}
}
