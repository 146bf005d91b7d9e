/*
 * Builds a music screen with a looping banner carousel, a featured album above a grid of more
 * albums, three category buttons and an embedded playback fragment. initViews binds the views,
 * installs the playback fragment and wires the click handlers. setData then sends three GET
 * requests, and onSuccess tells their responses apart by request code. Each response is parsed
 * with Gson into a list that fills the banner, the featured album and grid, or the three category
 * models. onClick reads those fields to open the album detail activity, and they stay null until
 * the matching response has been handled.
 */
package com.obletro.object.ui.fragment.music;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.adapter.MusicZhanjiListAdapter;
import com.obletro.object.adapter.MusicbannerViewPagerAdapter;
import com.obletro.object.api.Urls;
import com.obletro.object.base.BaseFragment;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.MusicModle;
import com.obletro.object.model.MusicZhanjiModle;
import com.obletro.object.model.MuzicFeileiModel;
import com.obletro.object.model.ResultBean;
import com.obletro.object.ui.activity.music.ZhuanjiXiangqing;
import com.obletro.object.util.ResultUtil;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.bannerview.CircleFlowIndicator;
import com.obletro.object.widget.bannerview.ViewFlow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class MusicFragment extends BaseFragment {
	private MusicbannerViewPagerAdapter banneradapter;
	/**
	 * Read once in initViews; when true, the _tw string resources and getNameZy are used instead
	 * of the plain ones.
	 */
	private boolean iszhengwen;
	private CircleFlowIndicator mFlowIndicator;
	private ViewFlow mViewFlow;
	private ImageView imageView;
	private TextView textView;
	private RelativeLayout relativeLayout;
	private GridView gridView;
	private MusicZhanjiListAdapter adapter;
	private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
	private ImageButton btn_1;
	private ImageButton btn_2;
	private ImageButton btn_3;

	/**
	 * Set from the first three entries of the category response; each is passed to the detail
	 * activity by one of the three buttons.
	 */
	private MuzicFeileiModel modle_1;
	private MuzicFeileiModel modle_2;
	private MuzicFeileiModel modle_3;
	/**
	 * Holds the grid item clicked last, while modle_4 is the first album, which is split off the
	 * album list and shown on its own.
	 */
	private MusicZhanjiModle modle;
	private MusicZhanjiModle modle_4;
	/**
	 * Created with the fragment object and never reassigned here, so the null check in initViews
	 * always passes.
	 */
	private MusicBofangFragment fragment = new MusicBofangFragment();
	/**
	 * Request codes passed to doGet and switched on in onSuccess to route each response to its
	 * handler.
	 */
	private static final int CODE_REQUEST_DATA1 = 1;
	private static final int CODE_REQUEST_DATA2 = 2;
	private static final int CODE_REQUEST_DATA3 = 3;

	@Override
	protected int getContentVew() {
		return R.layout.fragment_music;
	}

	@Override
	protected void initViews(View v) {
		iszhengwen = ChildrenZoneAppliction.getInstance().getYuyan();
		relativeLayout = (RelativeLayout) v.findViewById(R.id.zhuanji_first);
		imageView = (ImageView) v.findViewById(R.id.zhuji_iamge_first);
		textView = (TextView) v.findViewById(R.id.zhuji_name_first);
		YuYanUtils.setTextView(getActivity(), textView, 22);
		gridView = (GridView) v.findViewById(R.id.iamge_gridview);
		btn_1 = (ImageButton) v.findViewById(R.id.btn_1);
		btn_2 = (ImageButton) v.findViewById(R.id.btn_2);
		btn_3 = (ImageButton) v.findViewById(R.id.btn_3);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);
		mViewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) v
				.findViewById(R.id.viewflowindic);
		// Uses the activity's fragment manager, so the playback fragment goes into the activity's
		// bofang_framelayout container and replaces whatever is there.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (fragment != null) {
			transaction.replace(R.id.bofang_framelayout, fragment);
			transaction.commit();
		}
		adapter = new MusicZhanjiListAdapter(activity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's list no longer holds the featured album, which onSuccess removes,
				// so the grid position indexes it directly.
				modle = (MusicZhanjiModle) adapter.getList().get(position);
				Intent intent = new Intent(activity, ZhuanjiXiangqing.class);
				intent.putExtra("modle", modle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setData() {
		// Each response is handled under its own request code, so no handler depends on another
		// having run first.
		getbannerData();
		getfenleiId();
		getzhujiData();
	}

	private void getzhujiData() {
		RequestParams params = new RequestParams();
		doGet(CODE_REQUEST_DATA1, Urls.getzhujiData, params);
	}

	private void getbannerData() {
		RequestParams params = new RequestParams();
		params.put("type", 2);
		doGet(CODE_REQUEST_DATA2, Urls.getbannerData, params);
	}

	private void getfenleiId() {
		RequestParams params = new RequestParams();
		doGet(CODE_REQUEST_DATA3, Urls.getfenleiId, params);
	}


	@Override
	protected void onFailure(int requestCode, String errorMsg) {
		// A message from the caller takes priority; otherwise a generic error string in the chosen
		// language is shown.
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.showShortToast(activity, errorMsg);
		} else {
			if (iszhengwen) {

				ToastUtil.showShortToast(activity,
						getString(R.string.wanluoyichanhuoshujucuowu_tw));
			} else {
				ToastUtil.showShortToast(activity,
						getString(R.string.wanluoyichanhuoshujucuowu));
			}

		}
	}

	@Override
	protected void onSuccess(int requestCode, String response) {
		ResultBean resultBean = ResultUtil.getResult(response, false);
		// When the server reports failure, its message is toasted and no view or field is changed.
		if (resultBean.isSuccess()) {
			switch (requestCode) {
			case CODE_REQUEST_DATA1:
				List<MusicZhanjiModle> list1 = null;
				Gson gson1 = new Gson();
				Type type1 = new TypeToken<List<MusicZhanjiModle>>() {
				}.getType();
				list1 = gson1.fromJson(resultBean.getResult(), type1);
				// With five albums, the first becomes the featured album and the other four fill
				// the grid. A null or empty list only shows a no-data toast and keeps the previous
				// content.
				if (list1 != null && list1.size() > 0) {
					modle_4 = list1.get(0);
					// Removed before replaceList so that the featured album does not also appear
					// in the grid.
					list1.remove(0);
					imageLoader.displayImage(modle_4.getImgUrl(), imageView,
							ChildrenZoneAppliction.getInstance()
									.getDisplayImageOptions());
					if (iszhengwen) {
						textView.setText(modle_4.getNameZy());
					} else {
						textView.setText(modle_4.getName());
					}
					adapter.replaceList(list1);
				} else {
					if (iszhengwen) {
						ToastUtil.showShortToast(activity,
								getString(R.string.zhanshimeiyoushuju_tw));
					} else {
						ToastUtil.showShortToast(activity,
								getString(R.string.zhanshimeiyoushuju));
					}

				}
				break;
			case CODE_REQUEST_DATA2:
				List<MusicModle> list2 = null;
				Gson gson2 = new Gson();
				Type type2 = new TypeToken<List<MusicModle>>() {
				}.getType();
				list2 = gson2.fromJson(resultBean.getResult(), type2);
				// Only null is rejected here; an empty list still builds the adapter, with a side
				// buffer of 0 and selection 0.
				if (list2 != null) {
					banneradapter = new MusicbannerViewPagerAdapter(activity,
							list2).setInfiniteLoop(true);
					mViewFlow.setAdapter(banneradapter);
					mViewFlow.setmSideBuffer(list2.size());
					mViewFlow.setFlowIndicator(mFlowIndicator);
					mViewFlow.setTimeSpan(5000);
					// Starts at a multiple of the banner count far from zero, for example 4
					// banners gives 4000, leaving many positions to scroll back in the infinite
					// loop.
					mViewFlow.setSelection(list2.size() * 1000);
					mViewFlow.startAutoFlowTimer();
				} else {
					if (iszhengwen) {
						ToastUtil.showShortToast(activity,
								getString(R.string.zhanshimeiyoushuju_tw));
					} else {
						ToastUtil.showShortToast(activity,
								getString(R.string.zhanshimeiyoushuju));
					}

				}

				break;
			case CODE_REQUEST_DATA3:
				List<MuzicFeileiModel> list3 = null;
				Gson gson3 = new Gson();
				Type type3 = new TypeToken<List<MuzicFeileiModel>>() {
				}.getType();
				list3 = gson3.fromJson(resultBean.getResult(), type3);
				// Three entries are needed, one for each button, and any beyond the third are
				// ignored. With fewer, the three category models keep their earlier values.
				if (list3 != null && list3.size() >= 3) {
					modle_1 = list3.get(0);
					modle_2 = list3.get(1);
					modle_3 = list3.get(2);
				} else {
					if (iszhengwen) {
						ToastUtil.showShortToast(activity,
								getString(R.string.zhanshimeiyoushuju_tw));
					} else {
						ToastUtil.showShortToast(activity,
								getString(R.string.zhanshimeiyoushuju));
					}

				}

				break;

			default:
				break;
			}
		} else {
			ToastUtil.showShortToast(activity, resultBean.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		// One intent serves every view. The buttons add "type" values "1" to "3", while the
		// featured album sends modle_4 without a type. An unmatched view id starts nothing.
		Intent intent = new Intent(activity, ZhuanjiXiangqing.class);
		if (v.getId() == R.id.btn_1) {
			intent.putExtra("modle", modle_1);
			intent.putExtra("type", "1");
			startActivity(intent);
		} else if (v.getId() == R.id.btn_2) {
			intent.putExtra("modle", modle_2);
			intent.putExtra("type", "2");
			startActivity(intent);
		} else if (v.getId() == R.id.btn_3) {
			intent.putExtra("modle", modle_3);
			intent.putExtra("type", "3");
			startActivity(intent);
		} else if (v.getId() == R.id.zhuanji_first) {
			intent.putExtra("modle", modle_4);
			startActivity(intent);
		}
	}

}
