/*
 * Runs a search screen that shows one of three panels at a time: a hot-word grid, a suggestion
 * list or a result list. Background tasks are handed mHandler and report back as messages, and
 * handleMessage picks the panel to show and refills its data by the message code. onCreate must
 * call initView before searchApps or searchWords, because both use searchName. The static
 * searchFlag is shared with the text watcher so that only user typing asks for suggestions.
 * Download and install callbacks edit downloadDatas in place and are unregistered in onDestroy.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.adapter.SearchListViewAdapter;
import com.seldato.app.adapter.SearchkeyAdapter;
import com.seldato.app.asyncTask.SearchDataTask;
import com.seldato.app.asyncTask.SearchHotwordsDataTask;
import com.seldato.app.asyncTask.SearchkeyTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Hotword;
import com.seldato.app.entity.SearchHotwordsData;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
	private static final String tag = SearchActivity.class.getSimpleName();
	private List<DownloadData> downloadDatas;
	private SearchListViewAdapter searchAdapter;
	private List<String> names;
	private SearchkeyAdapter searchkeyAdapter;
	private EditText searchName;
	private ListView searchkeyListView;
	private ListView searchListView;
	private LinearLayout hotwords;
	private ImageView appIcon_01;
	private TextView appName_01;
	private TextView appName_02;
	private TextView appName_03;
	private TextView appName_04;
	private TextView appName_05;
	private ImageView appIcon_06;
	private TextView appName_06;
	private TextView appName_07;
	private TextView appName_08;
	private ImageView appIcon_09;
	private TextView appName_09;
	private TextView appName_10;
	private TextView appName_11;
	private TextView appName_12;
	private TextView appName_13;
	private SearchkeyTask mSearchkeyTask;
	private LinearLayout appll_01;
	private LinearLayout appll_06;
	private LinearLayout appll_09;
	private String searchword;
	private String searchType;
	/**
	 * Message codes read by mHandler, each naming the panel to show and the type expected in
	 * msg.obj.
	 */
	public static final int Searchkey=1;
	public static final int SearchData = 2;
	public static final int SearchHotwordsData = 3;
	public static final int Non = 4;
	/**
	 * Static, so it is shared by every instance. It is 1 while typing should fetch suggestions and
	 * 2 only while a result message is being applied.
	 */
	private static int searchFlag=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initData();
			initView();
			// Any other searchType, including null, starts no search, so only the hot-word and
			// empty-keyword suggestion requests run.
			if ("onclickSearchIcon".equals(searchType)) {
				searchApps(); //logo跳转
			}else if ("onclickSearchLl".equals(searchType)) {
				searchWords();//word跳转
			}
			
			// Hot words are requested on every launch, whichever branch ran above.
			new SearchHotwordsDataTask(getApplicationContext(),mHandler).execute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the class-level callbacks so that download or install events after destroy no
		// longer reach this activity's lists and adapter.
		DownloadMgr.setSearchListviewListener(null);
		PackageReceiver.setSearchListviewListener(null);
		super.onDestroy();
	}

	private void initData() {
		try {
			searchword=getIntent().getStringExtra("searchword");
			searchType=getIntent().getStringExtra("searchType");
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	/**
	 * Shows the passed word as the hint and starts a result search for it at once.
	 */
	private void searchApps() {
		try {
			searchName.setHint(searchword);
			new SearchDataTask(this,mHandler,searchword).execute();
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	/**
	 * Only sets the hint; the word is searched when the search button is pressed with an empty
	 * field (see the fallback in onClick).
	 */
	private void searchWords(){
		try {
			searchName.setHint(searchword);
			
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * Hot-word slots 1, 6 and 9 are clicked through their LinearLayout, which holds both icon and
	 * name, while the other slots are clicked through their TextView. In each case the query is
	 * the slot's displayed text.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					finish();
				} else if (v.getId() == Rm.id.delete) {
					searchName.setText("");
				} else if (v.getId() == Rm.id.search) {
					String keyword=searchName.getText().toString();
					// An empty field falls back to the hint, so the word passed in the intent is
					// searched without being typed.
					if (keyword==null||"".equals(keyword)) {
						keyword=searchName.getHint().toString();
					}
					
					new SearchDataTask(SearchActivity.this,mHandler,keyword).execute();
				} else if (v.getId() == Rm.id.appll_01) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_01.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_02) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_02.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_03) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_03.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_04) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_04.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_05) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_05.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appll_06) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_06.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_07) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_07.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_08) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_08.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appll_09) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_09.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_10) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_10.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_11) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_11.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_12) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_12.getText().toString()).execute();
				} else if (v.getId() == Rm.id.appName_13) {
					new SearchDataTask(SearchActivity.this,mHandler,appName_13.getText().toString()).execute();
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_search);

			ImageView back = (ImageView) findViewById(Rm.id.back);
			ImageView delete = (ImageView) findViewById(Rm.id.delete);
			searchName = (EditText) findViewById(Rm.id.searchName);
			ImageView search = (ImageView) findViewById(Rm.id.search);
			searchkeyListView=(ListView) findViewById(Rm.id.searchkeyListView);
			searchListView = (ListView) findViewById(Rm.id.searchListView);
			
			hotwords = (LinearLayout) findViewById(Rm.id.hotwords);
			appll_01 = (LinearLayout) findViewById(Rm.id.appll_01);
			appIcon_01 = (ImageView) findViewById(Rm.id.appIcon_01);
			appName_01 = (TextView) findViewById(Rm.id.appName_01);
			appName_02 = (TextView) findViewById(Rm.id.appName_02);
			appName_03 = (TextView) findViewById(Rm.id.appName_03);
			appName_04 = (TextView) findViewById(Rm.id.appName_04);
			appName_05 = (TextView) findViewById(Rm.id.appName_05);
			appll_06 = (LinearLayout) findViewById(Rm.id.appll_06);
			appIcon_06 = (ImageView) findViewById(Rm.id.appIcon_06);
			appName_06 = (TextView) findViewById(Rm.id.appName_06);
			appName_07 = (TextView) findViewById(Rm.id.appName_07);
			appName_08 = (TextView) findViewById(Rm.id.appName_08);
			appll_09 = (LinearLayout) findViewById(Rm.id.appll_09);
			appIcon_09 = (ImageView) findViewById(Rm.id.appIcon_09);
			appName_09 = (TextView) findViewById(Rm.id.appName_09);
			appName_10 = (TextView) findViewById(Rm.id.appName_10);
			appName_11 = (TextView) findViewById(Rm.id.appName_11);
			appName_12 = (TextView) findViewById(Rm.id.appName_12);
			appName_13 = (TextView) findViewById(Rm.id.appName_13);
			
			back.setOnClickListener(mClickListener);
			delete.setOnClickListener(mClickListener);
			search.setOnClickListener(mClickListener);
			appll_01.setOnClickListener(mClickListener);
			appName_02.setOnClickListener(mClickListener);
			appName_03.setOnClickListener(mClickListener);
			appName_04.setOnClickListener(mClickListener);
			appName_05.setOnClickListener(mClickListener);
			appll_06.setOnClickListener(mClickListener);
			appName_07.setOnClickListener(mClickListener);
			appName_08.setOnClickListener(mClickListener);
			appll_09.setOnClickListener(mClickListener);
			appName_10.setOnClickListener(mClickListener);
			appName_11.setOnClickListener(mClickListener);
			appName_12.setOnClickListener(mClickListener);
			appName_13.setOnClickListener(mClickListener);

			// The watcher is attached before any text is set. setText calls later in handleMessage
			// will therefore reach onTextChanged.
			searchName.addTextChangedListener(mTextWatcher);
			
			//首次.
			if(mSearchkeyTask!=null&&!mSearchkeyTask.isCancelled()){
				mSearchkeyTask.cancel(true);
				mSearchkeyTask=null;
			}
			// An empty keyword asks for the initial suggestion list before the user types.
			mSearchkeyTask=new SearchkeyTask(SearchActivity.this,mHandler,"");
			mSearchkeyTask.execute();
			// Both lists are created after the task starts. This still works because mHandler runs
			// on the main thread and cannot handle a result until initView returns.
			names = new ArrayList<String>();
			searchkeyAdapter = new SearchkeyAdapter(this, names,mHandler);
			searchkeyListView.setAdapter(searchkeyAdapter);
			
			
			downloadDatas = new ArrayList<DownloadData>();
			searchAdapter = new SearchListViewAdapter(this, downloadDatas);
			searchListView.setAdapter(searchAdapter);
			//Listview回调,实现对listview数据Pojo对象的修改.
			DownloadMgr.setSearchListviewListener(new DownloadMgr.SearchListviewListener(){

				@Override
				public void update(DownloadData downloadData) {
					try {
						if (searchListView.isShown()) {
							for (int i = 0; i < downloadDatas.size(); i++) {
								if (downloadDatas.get(i).getId()
										.equals(downloadData.getId())) {

									downloadDatas.set(i, downloadData);
									searchAdapter.notifyDataSetChanged();
								}
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
				
			});
			//PackageReceiver回调,实现对listview数据Pojo对象(刷新为“打开”状态)的修改.
			PackageReceiver.setSearchListviewListener(new PackageReceiver.SearchListviewListener4PackageReceiver() {
						
				@Override
				public void update(String packageName) {
					try {
						LogUtil.i(tag, "update 刷新为“打开”状态.");
						for (int i = 0; i < downloadDatas.size(); i++) {
							LogUtil.i(tag, "update 刷新为“打开”状态 2.");
							LogUtil.i(tag, "packageName=" + packageName);
							LogUtil.i(tag, "downloadDatas.get(i).getPname()="+ downloadDatas.get(i).getPname());
							if (packageName.equals(downloadDatas.get(i).getPname())) {
								DownloadData downloadData = downloadDatas.get(i);
								downloadData.setState("open");
								//存储downloadData对象
								ACache.get(SearchActivity.this).put(downloadData.getId(),downloadData);
								downloadDatas.set(i, downloadData);
								LogUtil.i(tag, "刷新为“打开”状态.");
								searchAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, e);
					}
				}
			});
				
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// The hot-word grid is made INVISIBLE, keeping its space, while the result list is
				// made GONE.
				case Searchkey : 
					searchFlag=1;
					if (hotwords.isShown()) {
						hotwords.setVisibility(View.INVISIBLE);
					}
					if (searchListView.isShown()) {
						searchListView.setVisibility(View.GONE);
					}
					if (!searchkeyListView.isShown()) {
						searchkeyListView.setVisibility(View.VISIBLE);
					}
				
					@SuppressWarnings("unchecked")
					List<String> namesTemp=(List<String>) msg.obj;
					// The list is refilled in place rather than replaced, so the object given to
					// the adapter's constructor is the one that changes.
					names.clear();
					names.addAll(namesTemp);
					searchkeyAdapter.notifyDataSetChanged();
				break;	
				// Setting the flag to 2 before setText matters. setText fires onTextChanged at
				// once, and the flag stops it from starting a suggestion search that would swap
				// the results back to suggestions.
				case SearchData:
					searchFlag=2;
					Bundle bundle=msg.getData();
					String keywordxxxx= bundle.getString("keyword");
					searchName.setText(keywordxxxx);
					// Moves the cursor to the end of the echoed keyword.
					searchName.setSelection(keywordxxxx.length());
					

					if (hotwords.isShown()) {
						hotwords.setVisibility(View.INVISIBLE);
					}
					if (searchkeyListView.isShown()) {
						searchkeyListView.setVisibility(View.GONE);
					}
					if (!searchListView.isShown()) {
						searchListView.setVisibility(View.VISIBLE);
					}
				
					@SuppressWarnings("unchecked")
					List<DownloadData> downloadDatasTemp = (List<DownloadData>) msg.obj;
					downloadDatas.clear();
					downloadDatas.addAll(downloadDatasTemp);
					searchAdapter.notifyDataSetChanged();
					// Restores typing-driven suggestions now that the echoed text is in place.
					searchFlag=1;
					break;
					
				// The braces scope the local list named hotwords, which hides the LinearLayout
				// field of the same name only inside this case.
				case SearchHotwordsData: {
					SearchHotwordsData searchHotwordsData=(SearchHotwordsData) msg.obj;
					// The grid is filled only when the response code equals "0"; otherwise the
					// slots keep their current text.
					if (searchHotwordsData!=null&&searchHotwordsData.getCode().equals("0")) {
						List<Hotword> hotwords=searchHotwordsData.getHotwords();
						int i=0;
						// i is pre-incremented before each check, so slot n shows item n-1. For
						// example, with 7 items the slots 1 to 7 are filled and slots 8 to 13 are
						// left unchanged. Only slots 1, 6 and 9 also load an icon.
						if (hotwords.size()>i) {
							appName_01.setText( hotwords.get(i).getWord());
							ImgCache.getImageLoader().displayImage(hotwords.get(i).getImg(), appIcon_01,ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
						}
						
						if (hotwords.size()>++i) {
							appName_02.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_03.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_04.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_05.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_06.setText( hotwords.get(i).getWord());
							ImgCache.getImageLoader().displayImage(hotwords.get(i).getImg(), appIcon_06,ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
						}
						
						if (hotwords.size()>++i) {
							appName_07.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_08.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_09.setText( hotwords.get(i).getWord());
							ImgCache.getImageLoader().displayImage(hotwords.get(i).getImg(), appIcon_09,ImgCache.getDisplayImageOptions4Icon(Rm.drawable.f_loading));
						}
						
						if (hotwords.size()>++i) {
							appName_10.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_11.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_12.setText( hotwords.get(i).getWord());
						}
						
						if (hotwords.size()>++i) {
							appName_13.setText( hotwords.get(i).getWord());
						}
						
					}
					break;
				}
				// Shows the hot-word grid again and hides both lists.
				case Non :
					if (!hotwords.isShown()) {
						hotwords.setVisibility(View.VISIBLE);
					}
					if (searchkeyListView.isShown()) {
						searchkeyListView.setVisibility(View.GONE);
					}
					if (searchListView.isShown()) {
						searchListView.setVisibility(View.GONE);
					}
					break;	
				default:
					break;
				} 	
				super.handleMessage(msg);
			}catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};
	//文本改变监听进行联想搜索.
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// Skips the request while a result message is writing the field (flag 2).
				if (searchFlag==1) { 
					// The previous suggestion task is cancelled before a new one starts, so each
					// text change issues its own request.
					if(mSearchkeyTask!=null&&!mSearchkeyTask.isCancelled()){
						mSearchkeyTask.cancel(true);
						mSearchkeyTask=null;
					}
					mSearchkeyTask=new SearchkeyTask(getApplicationContext(),mHandler,s.toString());
					mSearchkeyTask.execute();
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

}
