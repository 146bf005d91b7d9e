/*
 * Shows the download entries whose state is "downloading" or "pause" in a list and lets the user
 * select and delete them. initView builds the list once from ACache: a comma-separated id string
 * stored under "downloadingId" names the entries, and each entry is cached under its own id. It
 * also registers a DownloadMgr listener that inserts, replaces or removes entries as their states
 * change. The adapter reports row clicks to mHandler, which drives a selection mode. The header
 * views belong to the activity and are re-bound whenever this page becomes visible. onDestroyView
 * saves the id order, and onDestroy clears the listener.
 */
package com.seldato.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.DownloadingListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.download.DownloadMgr.DownloadingListviewListener;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4Downloader;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends Fragment {
	public static final String tag = DownloadingFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares it: true once the tip has been hidden after this page
	 * became visible, false while another page shows or after onPause.
	 */
	private static boolean isShow = false;
	/**
	 * Values of Message.what that the adapter sends to mHandler, with the row position in arg1 and
	 * the checked flag in arg2.
	 */
	public static final int longOnclick = 1, checkOnclick = 2,
			checkOnclickitemR = 3;
	/**
	 * Kept across onCreateView calls so initView inflates and loads the list only once per
	 * fragment instance.
	 */
	private View view;
	private ControlScrollViewPager4Downloader mViewPager;
	private FrameLayout pagertabfl;
	private ImageView back;
	private TextView cancel;
	private TextView title;
	private TextView checkAll;
	private ImageView downloadingTip;
	private TextView delete;
	private ListView listView;
	private DownloadingListViewAdapter adapter;
	private Dialog deleteDownloadingDialog;

	/**
	 * The same list object the adapter holds, so it is changed in place and each change is
	 * followed by updateData.
	 */
	private List<DownloadData> downloadDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Any failure is logged and swallowed, so view may be returned as null.
			initView(inflater, container);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The back, cancel, title, checkAll, delete and tip views live in the activity and may be
		// shared with other pages, so they are looked up again and given this page's texts and
		// mClickListener each time this page becomes visible.
		if (isVisibleToUser) {
			back = (ImageView) getActivity().findViewById(Rm.id.back);
			cancel = (TextView) getActivity().findViewById(Rm.id.cancel);
			title = (TextView) getActivity().findViewById(Rm.id.title);
			checkAll = (TextView) getActivity().findViewById(Rm.id.checkAll);
			delete = (TextView) getActivity().findViewById(Rm.id.delete);
			downloadingTip = (ImageView) getActivity().findViewById(
					Rm.id.downloadingTip);

			// 延迟隐藏下载中的提示
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						downloadingTip.setVisibility(View.INVISIBLE);
						isShow = true;
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			}, 500);

			cancel.setText(Rm.string.text_81);
			title.setText(Rm.string.text_82);
			checkAll.setText(Rm.string.text_83);
			delete.setText(Rm.string.text_84);
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			cancel.setOnClickListener(mClickListener);
			checkAll.setOnClickListener(mClickListener);
			delete.setOnClickListener(mClickListener);
		} else {
			// Lets a later insert or removal make the tip visible again while this page is not
			// shown.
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
			if (downloadDatas != null) {
				String downloadingId = "";
				// Builds the ids with a trailing comma, for example ids "7" and "9" give "7,9,".
				// The split in initView drops the trailing empty piece.
				for (int i = 0; i < downloadDatas.size(); i++) {
					downloadingId = downloadingId + downloadDatas.get(i).getId() + ",";
				}
				ACache.get(getActivity()).put("downloadingId", downloadingId);
			}
			// Leaves selection mode, so the next view starts out of it.
			DownloadingListViewAdapter.checkEnble = false;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		try {
			// Clears the listener set in initView, so DownloadMgr no longer calls into this
			// fragment's list and views.
			DownloadMgr.setDownloadingListviewListener(null);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		super.onDestroy();
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		try {
			// On later calls the existing view and list are reused, so entries are not loaded or
			// the listener registered twice.
			if (view == null) {
				LogUtil.i(tag, "view=" + view);
				view = inflater.inflate(Rm.layout.f_fragment_downloading,
						container, false);
				listView = (ListView) view.findViewById(Rm.id.listView);
				pagertabfl = (FrameLayout) getActivity().findViewById(
						Rm.id.pagertabfl);
				mViewPager = (ControlScrollViewPager4Downloader) getActivity()
						.findViewById(Rm.id.downloadViewpager);
				back = (ImageView) getActivity().findViewById(Rm.id.back);
				cancel = (TextView) getActivity().findViewById(Rm.id.cancel);
				title = (TextView) getActivity().findViewById(Rm.id.title);
				checkAll = (TextView) getActivity().findViewById(Rm.id.checkAll);
				delete = (TextView) getActivity().findViewById(Rm.id.delete);
				downloadingTip = (ImageView) getActivity().findViewById(
						Rm.id.downloadingTip);

				downloadDatas = new ArrayList<DownloadData>();

				String downloadingId =  ACache.get(getActivity()).getAsString("downloadingId");
				String[] downloadingIds = null;
				// A null or empty stored string leaves downloadingIds null, and the list starts
				// empty.
				if(downloadingId != null && !"".equals(downloadingId)){
					downloadingIds = downloadingId.split(",");
				}
				if(downloadingIds != null){
					for (int i = 0; i < downloadingIds.length; i++) {
						String itemId = downloadingIds[i];
						if(itemId != null && !"".equals(itemId)){
							// Each entry is read from the cache by its id. Missing entries and
							// entries in any other state are skipped, and the saved order is kept.
							DownloadData downloadData = (DownloadData) ACache.get(getActivity()).getAsObject(itemId);
							if(downloadData != null && ("downloading".equals(downloadData.getState()) || "pause".equals(downloadData.getState()))){
								downloadDatas.add(downloadData);
							}
						}
					}
				}

				adapter = new DownloadingListViewAdapter(getActivity(),
						downloadDatas, mHandler);
				listView.setAdapter(adapter);

				DownloadMgr
						.setDownloadingListviewListener(new DownloadingListviewListener() {
							@Override
							public void update(DownloadData downloadData) {
								try {
									if ("downloading"
											.equals(downloadData.getState())
											|| "pause".equals(downloadData
													.getState())) {
										boolean isNew = true;
										for (int i = 0; i < downloadDatas.size(); i++) {
											if (downloadData.getId().equals(
													downloadDatas.get(i).getId())) {
												downloadDatas.set(i,
														downloadData);
												isNew = false;
											}
										}
										if (isNew) {
											downloadDatas.add(0, downloadData);
											// The tip is shown only while isShow is false, that
											// is, before the 500 ms delay has hidden it, while
											// another page shows or after onPause. isShow is
											// static, so every instance shares it.
											if (!isShow) {
												downloadingTip
														.setVisibility(View.VISIBLE);
											}
										}
										updateData();
									} else if ("install".equals(downloadData
											.getState())) {
										for (int i = 0; i < downloadDatas
												.size(); i++) {
											if (downloadData
													.getId()
													.equals(downloadDatas
															.get(i).getId())) {
												downloadDatas.remove(i);
												updateData();
												if (!isShow) {
													downloadingTip
															.setVisibility(View.VISIBLE);
												}
												break;
											}
										}
									}
								} catch (Exception e) {
									LogUtil.e(tag, e);
								}
							}
						});
			}
			// A reused view may still be attached to the previous container. A View can have only
			// one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void updateData() {
		try {
			adapter.notifyDataSetChanged();
			// Any unchecked entry gives the first label. An empty list leaves notAllChecked false
			// and shows the second.
			boolean notAllChecked = false;
			for (int i = 0; i < downloadDatas.size(); i++) {
				if (!downloadDatas.get(i).isChecked()) {
					notAllChecked = true;
					break;
				}
			}
			if (notAllChecked) {
				checkAll.setText("全选");
			} else {
				checkAll.setText("全不选");
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				int position = msg.arg1;
				// arg2 of 0 means checked, and any other value means unchecked.
				boolean checked = (msg.arg2 == 0 ? true : false);
				switch (msg.what) {
				case longOnclick:
					// A long click enters selection mode only when it is not already active, so a
					// second long click does nothing.
					if (!DownloadingListViewAdapter.checkEnble) {
						back.setVisibility(View.GONE);
						pagertabfl.setVisibility(View.GONE);
						// Stops the pager from swiping to other pages while rows are being
						// selected.
						mViewPager.setScrollable(false);

						checkAll.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.VISIBLE);
						delete.setVisibility(View.VISIBLE);
						title.setText("");

						// Checks only the pressed row and unchecks all the others. Each entry is
						// written back to ACache under its id, so the checked flag is stored with
						// the entry.
						for (int j = 0; j < downloadDatas.size(); j++) {
							if (position == j) {
								DownloadData downloadData = downloadDatas
										.get(j);
								downloadData.setChecked(true);
								downloadDatas.set(j, downloadData);
								ACache.get(getActivity()).put(
										downloadData.getId(), downloadData);
							} else {
								DownloadData downloadData = downloadDatas
										.get(j);
								downloadData.setChecked(false);
								downloadDatas.set(j, downloadData);
								ACache.get(getActivity()).put(
										downloadData.getId(), downloadData);
							}
						}
						// Marks selection mode as on. The cancel button and onDestroyView turn it
						// off.
						DownloadingListViewAdapter.checkEnble = true;
						updateData();
					}
					break;

				case checkOnclick:
					// Sets the row to the state given in arg2. A position outside the list changes
					// nothing, but updateData still runs.
					for (int j = 0; j < downloadDatas.size(); j++) {
						if (position == j) {
							DownloadData downloadData = downloadDatas.get(j);
							downloadData.setChecked(checked);
							downloadDatas.set(j, downloadData);
							ACache.get(getActivity()).put(
									downloadData.getId(), downloadData);
						}
					}
					updateData();
					break;

				case checkOnclickitemR:
					// Flips the current checked state of the row at arg1.
					for (int j = 0; j < downloadDatas.size(); j++) {
						if (position == j) {
							DownloadData downloadData = downloadDatas.get(j);
							downloadData.setChecked(!downloadDatas.get(j)
									.isChecked());
							downloadDatas.set(j, downloadData);
							ACache.get(getActivity()).put(
									downloadData.getId(), downloadData);
						}
					}
					updateData();
					break;
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Both the back arrow and the title close the activity.
				if (v.getId() == Rm.id.back) {
					getActivity().finish();
				} else if (v.getId() == Rm.id.title) {
					getActivity().finish();
				} else if (v.getId() == Rm.id.cancel) {
					// Undoes what longOnclick changed. The checked flags stay set on the entries.
					back.setVisibility(View.VISIBLE);
					pagertabfl.setVisibility(View.VISIBLE);
					mViewPager.setScrollable(true);

					checkAll.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
					title.setText(Rm.string.text_82);

					DownloadingListViewAdapter.checkEnble = false;
	            	LogUtil.i(tag, "DownloadingListViewAdapter.checkEnble=" + DownloadingListViewAdapter.checkEnble);
					updateData();
				} else if (v.getId() == Rm.id.checkAll) {
					// If the button text equals the text_83 resource, every entry is checked;
					// otherwise every entry is unchecked. Each entry is also saved to ACache.
					if (getResources().getString(Rm.string.text_83).equals(
							checkAll.getText().toString())) {
						for (int j = 0; j < downloadDatas.size(); j++) {
							DownloadData downloadData = downloadDatas.get(j);
							downloadData.setChecked(true);
							downloadDatas.set(j, downloadData);
							ACache.get(getActivity()).put(
									downloadData.getId(), downloadData);
						}
						updateData();
					} else {
						for (int j = 0; j < downloadDatas.size(); j++) {
							DownloadData downloadData = downloadDatas.get(j);
							downloadData.setChecked(false);
							downloadDatas.set(j, downloadData);
							ACache.get(getActivity()).put(
									downloadData.getId(), downloadData);
						}
						updateData();
					}
				} else if (v.getId() == Rm.id.delete) {
					// The confirm dialog opens only when at least one entry is checked; otherwise
					// a toast with text_85 is shown.
					boolean isExist = false;
					for (int j = 0; j < downloadDatas.size(); j++) {
						if (downloadDatas.get(j).isChecked()) {
							isExist = true;
							break;
						}
					}
					if (isExist) {
						deleteDownloadingDialog = new Dialog(
								getActivity(),
								Rm.style.F_CustomDialog);
						// The dialog cannot be dismissed with the back key, so only its two
						// buttons close it.
						deleteDownloadingDialog.setCancelable(false);
						deleteDownloadingDialog.setContentView(Rm.layout.f_custom_downloader_delete_dialog);

						TextView title = (TextView) deleteDownloadingDialog
								.findViewById(Rm.id.title);
						title.setText(Rm.string.delete_downloading);

						TextView dialog_button_ok = (TextView) deleteDownloadingDialog
								.findViewById(Rm.id.dialog_button_ok);
						TextView dialog_button_cancel = (TextView) deleteDownloadingDialog
								.findViewById(Rm.id.dialog_button_cancel);
						dialog_button_ok
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											// Stops each checked download through DownloadMgr.stop
											// and keeps the unchecked ones. The list is then
											// cleared and refilled in place, because the adapter
											// holds this same list object. The removed ids leave
											// the saved id string at the next onDestroyView.
											List<DownloadData> downloadDatasTemp = new ArrayList<DownloadData>();
											for (int j = 0; j < downloadDatas
													.size(); j++) {
												DownloadData downloadData = downloadDatas
														.get(j);
												if (downloadData.isChecked()) {
													DownloadMgr
															.stop(downloadData
																	.getId());
												} else {
													downloadDatasTemp
															.add(downloadData);
												}
											}
											downloadDatas.clear();
											downloadDatas
													.addAll(downloadDatasTemp);
											updateData();

											// Dismisses the dialog and drops the reference, so the
											// next delete click builds a new dialog.
											if (deleteDownloadingDialog != null) {
												deleteDownloadingDialog
														.dismiss();
												deleteDownloadingDialog = null;
											}
										} catch (Exception e) {
											LogUtil.e(tag, e);
										}
									}
								});
						dialog_button_cancel
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// Closes the dialog and changes nothing in the list.
											if (deleteDownloadingDialog != null) {
												deleteDownloadingDialog
														.dismiss();
												deleteDownloadingDialog = null;
											}
										} catch (Exception e) {
											LogUtil.e(tag, e);
										}
									}
								});
						deleteDownloadingDialog.show();
					} else {
						ToastCustom.makeText(getActivity(),
								Rm.string.text_85, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
}
