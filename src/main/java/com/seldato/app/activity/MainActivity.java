/*
 * The app's main screen: title-bar buttons, a ViewPager of eight fragment pages kept in step with
 * a RadioGroup, and a red dot on the download button. onCreate builds the page list, reuses
 * fragments the fragment manager restored by tag, and links the pager and the radio group to each
 * other. onResume and onPause attach and detach the download-tip listener. onClick sends taps to
 * the account screen, a search screen chosen by the current page, the download centre, or the
 * language switch, which stores the choice and restarts the activity.
 */
package com.seldato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.ui.activity.music.Shoushuo;
import com.obletro.object.ui.activity.video.VideoSearchActivity;
import com.obletro.object.ui.fragment.music.MusicFragment;
import com.obletro.object.ui.fragment.video.VideoFragment;
import com.obletro.object.util.SharedPrefUtils;
import com.seldato.app.Rm;
import com.seldato.app.asyncTask.HomeDataTask;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.fragment.GameFragment;
import com.seldato.app.fragment.HomeFragment;
import com.seldato.app.fragment.InformationFragment;
import com.seldato.app.fragment.RanklistFragment;
import com.seldato.app.fragment.SelectionFragment;
import com.seldato.app.fragment.SoftwareFragment;
import com.seldato.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main screen: title bar (account, search box, language, download centre) over the pages of both
 * parts, one radio button per page.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	private final static String tag = "MainActivity";
	/**
	 * Indices in fragments of VideoFragment and MusicFragment; they must match the order of the
	 * adds below.
	 */
	private static final int PAGE_VIDEO = 6;
	private static final int PAGE_MUSIC = 7;

	private ViewPager pager;
	private RadioGroup radiogroup;
	private TextView searchword;
	private TextView changeLanguage;
	private View download_btn_tip;
	/**
	 * List index equals pager position and the index of the page's radio button in the group.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private DownloadMgr.TipListener tipListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Rm.layout.f_activity_main);
		searchword = (TextView) findViewById(Rm.id.searchword);
		changeLanguage = (TextView) findViewById(Rm.id.changeLanguage);
		download_btn_tip = findViewById(Rm.id.download_btn_tip);
		findViewById(Rm.id.left_menu_btn).setOnClickListener(this);
		findViewById(Rm.id.searchll).setOnClickListener(this);
		findViewById(Rm.id.searchIcon).setOnClickListener(this);
		findViewById(Rm.id.download_btn_fl).setOnClickListener(this);
		changeLanguage.setOnClickListener(this);
		// The button's background shows the current language.
		changeLanguage.setBackgroundResource(isTibetan() ? Rm.drawable.f_language_xz : Rm.drawable.f_language_cn);

		fragments.add(new HomeFragment());
		fragments.add(new SelectionFragment());
		fragments.add(new RanklistFragment());
		fragments.add(new GameFragment());
		fragments.add(new SoftwareFragment());
		fragments.add(new InformationFragment());
		fragments.add(new VideoFragment());
		fragments.add(new MusicFragment());
		for (int i = 0; i < fragments.size(); i++) {
			// After recreation, the manager already holds fragments added under "page:i". Reusing
			// them lets instantiateItem attach them instead of adding fresh instances beside them.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("page:" + i);
			if (restored != null) {
				fragments.set(i, restored);
			}
		}
		pager = (ViewPager) findViewById(Rm.id.pager);
		pager.setAdapter(new PagesAdapter());
		radiogroup = (RadioGroup) findViewById(Rm.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The page is the checked button's index among the group's children, so the
				// buttons must be direct children in page order. The current-page check stops the
				// loop with onPageSelected.
				int page = group.indexOfChild(group.findViewById(checkedId));
				if (page >= 0 && page != pager.getCurrentItem()) {
					pager.setCurrentItem(page);
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radiogroup.getChildAt(position)).setChecked(true);
			}
		});
		((RadioButton) radiogroup.getChildAt(0)).setChecked(true);

		// Downloads off Wi-Fi follow the options' mobile-data switch, which shows an unset value as off.
		if (ACache.get(this).getAsString("nowifi") == null) {
			ACache.get(this).put("nowifi", "off");
		}
		tipListener = new DownloadMgr.TipListener() {
			@Override
			public void update() {
				// showTip changes a view, so it runs on the UI thread whichever thread calls
				// update.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTip();
					}
				});
			}
		};
		// Registered here and again in each onResume; onPause clears it.
		DownloadMgr.setTipListener(tipListener);
	}

	/**
	 * The pages as fragments of this activity. Unlike FragmentPagerAdapter it only commits its
	 * transaction, so a page that holds a pager of fragments itself (Ranklist, Selection) is added
	 * outside the outer pager's layout pass and can run its own transaction then.
	 */
	private class PagesAdapter extends PagerAdapter {
		/**
		 * One transaction collects the adds, attaches and detaches of a pager update until
		 * finishUpdate commits it.
		 */
		private FragmentTransaction transaction;

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (transaction == null) {
				transaction = getSupportFragmentManager().beginTransaction();
			}
			Fragment fragment = fragments.get(position);
			// A fragment added earlier and detached has its view rebuilt by attach; one not yet
			// added gets the same tag that onCreate looks up.
			if (fragment.isAdded()) {
				transaction.attach(fragment);
			} else {
				transaction.add(container.getId(), fragment, "page:" + position);
			}
			return fragment;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (transaction == null) {
				transaction = getSupportFragmentManager().beginTransaction();
			}
			// Detach keeps the fragment in the manager and drops only its view, so instantiateItem
			// can attach it again.
			transaction.detach((Fragment) object);
		}

		@Override
		public void finishUpdate(View container) {
			if (transaction != null) {
				// Commits even after the activity's state is saved, without throwing.
				transaction.commitAllowingStateLoss();
				transaction = null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's object is its fragment, matched to the pager's child by the fragment's root
			// view.
			return ((Fragment) object).getView() == view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadMgr.setTipListener(tipListener);
		showTip();
		showSearchword();
	}

	@Override
	protected void onPause() {
		// Cleared so updates while paused do not reach this activity.
		DownloadMgr.setTipListener(null);
		super.onPause();
	}

	/** The box shows the first of the home page's search words once they have come. */
	private void showSearchword() {
		// The words are kept in a static list on HomeDataTask; while it is null or empty, the box
		// keeps its text.
		if (HomeDataTask.searchwords != null && !HomeDataTask.searchwords.isEmpty()) {
			searchword.setText(HomeDataTask.searchwords.get(0));
		}
	}

	/** The red dot shows while any page of the download centre has news. */
	private void showTip() {
		ACache cache = ACache.get(this);
		boolean tip = false;
		for (String key : new String[] { "downloadingTip", "downloadedTip", "updateTip", "ignoreTip" }) {
			// The dot shows if any of the four keys holds "1".
			tip |= "1".equals(cache.getAsString(key));
		}
		download_btn_tip.setVisibility(tip ? View.VISIBLE : View.GONE);
	}

	private boolean isTibetan() {
		// Compared with the string form of Locale.TRADITIONAL_CHINESE, which switchLanguage stores
		// when switching to Tibetan.
		return Locale.TRADITIONAL_CHINESE.toString().equals(ACache.get(this).getAsStringDecryption("languageType"));
	}

	@Override
	public void onClick(View v) {
		// Any exception while handling a tap is logged, not thrown.
		try {
			int id = v.getId();
			if (id == Rm.id.left_menu_btn) {
				startActivity(new Intent(this, AccountActivity.class));
			} else if (id == Rm.id.searchll || id == Rm.id.searchIcon) {
				showSearchword();
				// An empty box gives a null word.
				String word = searchword.getText().length() > 0 ? searchword.getText().toString() : null;
				// The music and video pages open their own search screens with the word.
				if (pager.getCurrentItem() == PAGE_MUSIC) {
					startActivity(new Intent(this, Shoushuo.class).putExtra("name", word));
				} else if (pager.getCurrentItem() == PAGE_VIDEO) {
					startActivity(new Intent(this, VideoSearchActivity.class).putExtra("VIDEO_NAME", word));
				} else if (word == null) {
					// no word yet to prefill or search: the search field keeps its own hint
					startActivity(new Intent(this, SearchActivity.class));
				} else {
					startActivity(new Intent(this, SearchActivity.class).putExtra("searchword", word)
							.putExtra("searchType", id == Rm.id.searchIcon ? "onclickSearchIcon" : "onclickSearchLl"));
				}
			} else if (id == Rm.id.download_btn_fl) {
				startActivity(new Intent(this, DownloaderActivity.class));
			} else if (id == Rm.id.changeLanguage) {
				switchLanguage(!isTibetan());
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/** Writes the language both parts read, then starts the main screen anew in it. */
	private void switchLanguage(boolean tibetan) {
		// All stores are written before the restart: the encrypted cache entry, the shared
		// preference, the application flag, and LogoActivity's language setup.
		ACache.get(this).putEncryption("languageType",
				(tibetan ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE).toString());
		SharedPrefUtils.setString(this, SharedPrefUtils.YUYAN, String.valueOf(tibetan));
		ChildrenZoneAppliction.getInstance().setYuyan(tibetan);
		LogoActivity.setLanguage(getApplicationContext());
		// A new instance replaces this one so it is built in the new language.
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}
}
