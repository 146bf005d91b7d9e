/*
 * Shows the list of ignored download entries, rebuilt from ACache by splitting the comma-joined id
 * string under "ignoreId" and keeping only entries whose state is "update". UpdateFragment pushes
 * newly ignored items in through the IgnoreListener registered in initView, and this fragment
 * hands items back out through the static UpdateListener when the user cancels an ignore or
 * deletes checked rows. Row events arrive from IgnoreListViewAdapter as Handler messages, and the
 * static flag IgnoreListViewAdapter.checkEnble marks multi-select mode. Toolbar views belong to
 * the hosting activity and are shared with sibling pages, so setUserVisibleHint rebinds their text
 * and click listeners each time this page becomes visible.
 */
package com.seldato.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.adapter.IgnoreListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewPager.ControlScrollViewPager4Downloader;
import com.seldato.view.toast.ToastCustom;

import java.util.ArrayList;
import java.util.List;

public class IgnoreFragment extends Fragment {
    public static final String tag = IgnoreFragment.class.getSimpleName();
    private View view;
    private ListView listView;
    private FrameLayout pagertabfl;
    private ControlScrollViewPager4Downloader mViewPager;
    private ImageView back;
    private TextView cancel;
    private TextView title;
    private TextView checkAll;
    private TextView delete;
    private IgnoreListViewAdapter adapter;
    private List<DownloadData> downloadDatas;
    /**
     * Values of Message.what that the adapter sends to mHandler; position is in arg1, and for
     * checkOnclick arg2 is 0 for checked.
     */
    public static final int longOnclick = 1;//长按条目
    public static final int checkOnclick = 2;//勾选
    public static final int checkOnclickitemR = 3;//选中整体键
    public static final int cancelIgnoreOnclick = 4; //取消忽略

    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    try {
		int position = msg.arg1;
		boolean checkedT = false;
		// arg2 == 0 means checked; any other value means unchecked.
		if (msg.arg2 == 0) {
		    checkedT = true;
		} else {
		    checkedT = false;
		}
		switch (msg.what) {
		// Enters multi-select mode only once: toolbar back arrow and tab strip hide, paging is
		// locked, and cancel, select-all and delete appear.
		case longOnclick:
		    if (!IgnoreListViewAdapter.checkEnble) {
			back.setVisibility(View.GONE);
			pagertabfl.setVisibility(View.GONE);
			mViewPager.setScrollable(false);
			checkAll.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			title.setText("");
			// Only the long-pressed row ends up checked, and each row's state is written back to
			// ACache under its id.
			for (int i = 0; i < downloadDatas.size(); i++) {
			    if (position == i) {
				DownloadData downloadData = downloadDatas.get(i);
				downloadData.setChecked(true);
				downloadDatas.set(i, downloadData);
				ACache.get(getActivity()).put(downloadData.getId(), downloadData);
			    } else {
				DownloadData downloadData = downloadDatas.get(i);
				downloadData.setChecked(false);
				downloadDatas.set(i, downloadData);
				ACache.get(getActivity()).put(downloadData.getId(), downloadData);
			    }
			}
			IgnoreListViewAdapter.checkEnble = true;
			updateData();
		    }
		    break;
		// Sets the tapped row to the state carried in arg2, while case 3 below flips the row's
		// current state.
		case checkOnclick:
		    for (int i = 0; i < downloadDatas.size(); i++) {
			if (position == i) {
			    DownloadData downloadData = downloadDatas.get(i);
			    downloadData.setChecked(checkedT);
			    downloadDatas.set(i, downloadData);
			    ACache.get(getActivity()).put(downloadData.getId(), downloadData);
			}
		    }
		    updateData();
		    break;
		case checkOnclickitemR:
		    for (int i = 0; i < downloadDatas.size(); i++) {
			if (position == i) {
			    DownloadData downloadData = downloadDatas.get(i);
			    downloadData.setChecked(!downloadDatas.get(i).isChecked());
			    downloadDatas.set(i, downloadData);
			    ACache.get(getActivity()).put(downloadData.getId(), downloadData);
			}
		    }
		    updateData();
		    break;
		// The single item goes to the listener before it is removed here, so if update throws, the
		// row stays in the list.
		case cancelIgnoreOnclick:
		    List<DownloadData> downloadDatasTemp = new ArrayList<DownloadData>();
		    downloadDatasTemp.add(downloadDatas.get(position));
		    IgnoreFragment.this.updateListener.update(downloadDatasTemp);
		    downloadDatas.remove(position);
		    updateData();
		    break;

		default:
		    break;
		}
	    } catch (Exception e) {
		LogUtil.e(tag, e);
	    }
	}
    };
    /**
     * True only while this page is visible; it decides whether an incoming ignored item also shows
     * ignoreTip.
     */
    private static boolean isShow = false;
    private ImageView ignoreTip;
    private View.OnClickListener mClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    try {
		if (v.getId() == Rm.id.back) {
		    IgnoreFragment.this.getActivity().finish();
		} else if (v.getId() == Rm.id.title) {
		    IgnoreFragment.this.getActivity().finish();
		} else if (v.getId() == Rm.id.cancel) {
		    back.setVisibility(View.VISIBLE);
		    pagertabfl.setVisibility(View.VISIBLE);
		    mViewPager.setScrollable(true);
		    checkAll.setVisibility(View.GONE);
		    cancel.setVisibility(View.GONE);
		    delete.setVisibility(View.GONE);
		    title.setText(Rm.string.text_82);
		    IgnoreListViewAdapter.checkEnble = false;
		    updateData();
		} else if (v.getId() == Rm.id.checkAll) {
		    // The label picks the action: if it reads text_83, every row is checked, otherwise
		    // every row is unchecked; updateData then swaps the label to match.
		    if (IgnoreFragment.this.getResources().getString(Rm.string.text_83).equals(checkAll.getText().toString())) {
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
		} else if (v.getId() == Rm.id.delete) {
		    // Nothing is handed on unless at least one row is checked; otherwise a toast with
		    // text_85 is shown.
		    boolean isExist = false;
		    for (int i = 0; i < downloadDatas.size(); i++) {
			if (downloadDatas.get(i).isChecked()) {
			    isExist = true;
			    break;
			}
		    }
		    if (isExist) {
			List<DownloadData> downloadDatasTemp1 = new ArrayList<DownloadData>();
			List<DownloadData> downloadDatasTemp2 = new ArrayList<DownloadData>();
			// Splits the rows into checked ones, passed to the listener, and unchecked ones, which
			// become the new list contents. Example: rows A(checked), B, C(checked) send [A, C]
			// and leave [B].
			for (int i = 0; i < downloadDatas.size(); i++) {
			    DownloadData downloadData = downloadDatas.get(i);
			    if (downloadData.isChecked()) {
				downloadDatasTemp1.add(downloadData);
			    } else {
				downloadDatasTemp2.add(downloadData);
			    }
			}
			IgnoreFragment.this.updateListener.update(downloadDatasTemp1);
			downloadDatas.clear();
			downloadDatas.addAll(downloadDatasTemp2);
			updateData();
		    } else {
			ToastCustom.makeText(IgnoreFragment.this.getActivity(), Rm.string.text_85, Toast.LENGTH_SHORT).show();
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
	if (isVisibleToUser) {
	    back = (ImageView) getActivity().findViewById(Rm.id.back);
	    cancel = (TextView) getActivity().findViewById(Rm.id.cancel);
	    title = (TextView) getActivity().findViewById(Rm.id.title);
	    checkAll = (TextView) getActivity().findViewById(Rm.id.checkAll);
	    delete = (TextView) getActivity().findViewById(Rm.id.delete);
	    ignoreTip = (ImageView) getActivity().findViewById(Rm.id.ignoreTip);
	    ignoreTip.setVisibility(View.INVISIBLE);
	    isShow = true;
	    cancel.setText(Rm.string.text_81);
	    title.setText(Rm.string.text_82);
	    checkAll.setText(Rm.string.text_83);
	    delete.setText(Rm.string.text_92);

	    back.setOnClickListener(mClickListener);
	    title.setOnClickListener(mClickListener);
	    cancel.setOnClickListener(mClickListener);
	    checkAll.setOnClickListener(mClickListener);
	    delete.setOnClickListener(mClickListener);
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
	    if (downloadDatas != null) {
		String ignoreId = "";
		for (int i = 0; i < downloadDatas.size(); i++) {
		    ignoreId += downloadDatas.get(i).getId() + ",";
		}
		ACache.get(getActivity()).put("ignoreId", ignoreId);
	    }
	    // Clears multi-select mode so a recreated view starts in normal mode.
	    IgnoreListViewAdapter.checkEnble = false;
	} catch (Exception e) {
	    LogUtil.e(tag, e);
	}
	super.onDestroyView();
    }

    @Override
    public void onDestroy() {
	try {
	    // Unregisters from UpdateFragment so its pushes stop reaching this fragment.
	    UpdateFragment.setIgnoreListener(null);
	} catch (Exception e) {
	    LogUtil.e(tag, e);
	}
	super.onDestroy();
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
	try {
	    // The inflated view and list are built once and reused on later onCreateView calls.
	    if (view == null) {
		LogUtil.i(tag, "view=" + view);
		view = inflater.inflate(Rm.layout.f_fragment_ignoe, container, false);
		listView = (ListView) view.findViewById(Rm.id.listView);
		pagertabfl = (FrameLayout) getActivity().findViewById(Rm.id.pagertabfl);
		mViewPager = (ControlScrollViewPager4Downloader) getActivity().findViewById(Rm.id.downloadViewpager);
		back = (ImageView) getActivity().findViewById(Rm.id.back);
		cancel = (TextView) getActivity().findViewById(Rm.id.cancel);
		title = (TextView) getActivity().findViewById(Rm.id.title);
		checkAll = (TextView) getActivity().findViewById(Rm.id.checkAll);
		delete = (TextView) getActivity().findViewById(Rm.id.delete);
		ignoreTip = (ImageView) getActivity().findViewById(Rm.id.ignoreTip);

		downloadDatas = new ArrayList<DownloadData>();
		String ignoreId = ACache.get(getActivity()).getAsString("ignoreId");
		String[] ignoreIds = null;
		if (!(null == ignoreId || "".equals(ignoreId))) {
		    ignoreIds = ignoreId.split(",");
		}
		if (ignoreIds != null) {
		    for (int i = 0; i < ignoreIds.length; i++) {
			String id = ignoreIds[i];
			if (!(null == id || "".equals(id))) {
			    DownloadData downloadData = (DownloadData) ACache.get(getActivity()).getAsObject(id);
			    // cache entries can be missing; skip those ids
			    if (downloadData != null && "update".equals(downloadData.getState())) {
				downloadDatas.add(downloadData);
			    }
			}
		    }
		}
		// The adapter shares downloadDatas, so the handler's and listener's changes show after
		// notifyDataSetChanged.
		adapter = new IgnoreListViewAdapter(getActivity(), downloadDatas, mHandler);
		listView.setAdapter(adapter);

		UpdateFragment.setIgnoreListener(new UpdateFragment.IgnoreListener() {

		    @Override
		    public void update(List<DownloadData> downloadDatas) {
			try {
			    // New items are inserted at index 0, so the latest ignored entries appear first.
			    IgnoreFragment.this.downloadDatas.addAll(0, downloadDatas);
			    updateData();

			    if (!isShow) {
				ignoreTip.setVisibility(View.VISIBLE);
			    }

			} catch (Exception e) {
			    LogUtil.e(tag, e);
			}
		    }
		});

	    }
	    // A reused view may still be attached to its previous container, and a View can have only
	    // one parent.
	    ViewGroup parent = (ViewGroup) view.getParent();
	    if (parent != null) {
		parent.removeView(view);
	    }
	} catch (Exception e) {
	    LogUtil.e(tag, e);
	}
    }

    /**
     * Refreshes the rows and sets the select-all label: text_83 if any row is unchecked, else
     * text_86. Example: 3 rows with 2 checked give text_83; an empty list gives text_86.
     */
    private void updateData() {
	try {
	    adapter.notifyDataSetChanged();
	    boolean isAll = false;
	    for (int i = 0; i < downloadDatas.size(); i++) {
		if (!downloadDatas.get(i).isChecked()) {
		    isAll = true;
		    break;
		}
	    }
	    if (isAll) {
		checkAll.setText(Rm.string.text_83);
	    } else {
		checkAll.setText(Rm.string.text_86);
	    }
	} catch (Exception e) {
	    LogUtil.e(tag, e);
	}
    }

    /**
     * Static and shared by every instance; a null value makes the update calls throw, which is
     * caught and logged.
     */
    private static UpdateListener updateListener;

    public static interface UpdateListener {
	public void update(List<DownloadData> downloadDatas);
    }

    public static UpdateListener setUpdateListener(UpdateListener updateListener) {
	IgnoreFragment.updateListener = updateListener;
	return updateListener;
    }

}
