package com.obletro.object.ui.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.obletro.object.model.VideoModel;
import com.obletro.object.model.VideoTopModel;
import com.obletro.object.ui.activity.video.VideoDetailsActivity;
import com.obletro.object.ui.activity.video.VideoListActivity;
import com.obletro.object.ui.activity.video.VideoSearchActivity;
import com.obletro.object.widget.bannerview.ViewFlow;
import com.obletro.object.widget.xlistview.XGridView;
import com.seldato.app.Rm;
import com.seldato.app.asyncTask.HomeDataTask;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Video page of the main screen, a class's video list and the video search, against the media server. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    private static final long WAIT = 15000;

    /** The main screen with the Video page chosen and its banner, top and hot lists loaded. */
    public static Activity videoPage() throws Exception {
        AppLauncher.playerService(); // page 7 (Music) is built beside page 6 and binds the player
        Activity main = AppLauncher.launchMain();
        ((RadioGroup) main.findViewById(Rm.id.radiogroup)).getChildAt(6).performClick();
        assertTrue(AppLauncher.idleUntil(() -> loaded(main, R.id.list_video_top)
                && loaded(main, R.id.list_video_hot)
                && ((ViewFlow) main.findViewById(R.id.viewFlow_video)).getSelectedView() != null, WAIT));
        return main;
    }

    private static boolean loaded(Activity a, int gridId) {
        GridView grid = (GridView) a.findViewById(gridId);
        return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
    }

    private static String id(Activity details) {
        assertEquals(VideoDetailsActivity.class, details.getClass());
        return details.getIntent().getStringExtra("ID");
    }

    public static Activity clickItem(Activity a, int gridId, int position) throws Exception {
        ((AbsListView) a.findViewById(gridId)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return AppLauncher.next(a);
    }

    /** The search from the Video page: the main screen's word (a market search word) becomes the hint and is searched at once, matching nothing. */
    private static Activity videoSearch() throws Exception {
        Activity main = videoPage();
        assertTrue(AppLauncher.idleUntil(() -> HomeDataTask.searchwords != null && !HomeDataTask.searchwords.isEmpty(), WAIT));
        Activity search = AppLauncher.click(main, Rm.id.searchll);
        assertTrue(AppLauncher.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        return search;
    }

    /** Scrolls the grid to its end and drags a finger up from its bottom in small steps, as a user pulls to load more. */
    private static void pullUp(XGridView grid) {
        grid.setSelection(grid.getCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        long t = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 20;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 240, 0));
    }

    /** A first page of ten, one pull-up to the last page: all the videos, each once; then load more is off. */
    private static void pagesTo(Activity a, int all) throws Exception {
        XGridView grid = (XGridView) a.findViewById(R.id.list_video);
        assertTrue(AppLauncher.idleUntil(() -> grid.getCount() == 10, WAIT));
        pullUp(grid);
        assertTrue(AppLauncher.idleUntil(() -> grid.getCount() == all, WAIT));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < all; i++) {
            Object video = grid.getAdapter().getItem(i);
            ids.add(video instanceof VideoModel ? ((VideoModel) video).getId() : ((VideoTopModel) video).getId());
        }
        assertEquals(ids.toString(), all, ids.size());
        pullUp(grid); // the last page switched load more off
        AppLauncher.idleUntil(() -> false, 500);
        assertEquals(all, grid.getCount());
    }

    @Test
    public void videoPageShowsBannerClassesTopAndHot() throws Exception {
        Activity main = videoPage();
        // header card: the week's first by clicks shown (藏历新年, 12164 + 600), counted in 万
        assertEquals("藏历新年", ((TextView) main.findViewById(R.id.tv_video_top_name)).getText().toString());
        assertEquals("1.28万", ((TextView) main.findViewById(R.id.tv_click)).getText().toString());
        String top = AppLauncher.texts(main.findViewById(R.id.list_video_top));
        assertTrue(top, top.startsWith("唐卡的颜色\n1.17万\n锅庄舞\n1.07万\n藏戏面具\n9623\n"));
        String hot = AppLauncher.texts(main.findViewById(R.id.list_video_hot));
        assertEquals("珠峰脚下\n3341\n林芝桃花\n6482\n藏戏面具\n9623\n藏历新年\n1.28万\n", hot);

        // every part opens the details of its own video
        ((ViewFlow) main.findViewById(R.id.viewFlow_video)).getSelectedView().performClick();
        assertEquals("v01", id(AppLauncher.next(main)));
        assertEquals("v12", id(AppLauncher.click(main, R.id.layout_video_top_first)));
        assertEquals("v11", id(clickItem(main, R.id.list_video_top, 0)));
        assertEquals("v06", id(clickItem(main, R.id.list_video_hot, 1)));
    }

    @Test
    public void classButtonListsItsVideos() throws Exception {
        Activity main = videoPage();
        Activity list = AppLauncher.click(main, R.id.btn_video_lvyoujianshang);
        assertEquals(VideoListActivity.class, list.getClass());
        assertTrue(AppLauncher.idleUntil(() -> loaded(list, R.id.list_video), WAIT));
        assertEquals("羊卓雍错\n共2集\n林芝桃花\n共3集\n纳木错星空\n共4集\n然乌湖\n共1集\n",
                AppLauncher.texts(list.findViewById(R.id.list_video)));
        // a known class shows its title picture instead of text
        assertEquals("", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("v07", id(clickItem(list, R.id.list_video, 2)));
    }

    @Test
    public void classListPagesToItsEnd() throws Exception {
        Activity list = AppLauncher.click(videoPage(), R.id.btn_video_jingpinxizang);
        pagesTo(list, 15); // 精品西藏 has 15 videos
    }

    @Test
    public void searchPagesToItsEnd() throws Exception {
        Activity search = videoSearch();
        ((EditText) search.findViewById(R.id.et_video_search)).setText("西藏");
        search.findViewById(R.id.btn_search).performClick();
        // a term typed but not searched for leaves load more on the shown search's pages
        ((EditText) search.findViewById(R.id.et_video_search)).setText("藏戏");
        pagesTo(search, 11); // 11 names hold 西藏
        search.findViewById(R.id.btn_search).performClick(); // a new search starts from page 1
        GridView grid = (GridView) search.findViewById(R.id.list_video);
        assertTrue(AppLauncher.idleUntil(() -> "藏戏面具\n9623\n".equals(AppLauncher.texts(grid)), WAIT));
        // the hot hit is drawn into a row that showed a plain video and shows its badge
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_is_hot).getVisibility());
    }

    @Test
    public void searchFromVideoPageFindsByName() throws Exception {
        Activity search = videoSearch();
        assertEquals(VideoSearchActivity.class, search.getClass());
        EditText field = (EditText) search.findViewById(R.id.et_video_search);
        assertEquals(search.getIntent().getStringExtra("VIDEO_NAME"), String.valueOf(field.getHint()));

        field.setText("");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());

        field.setText("布达拉");
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(AppLauncher.idleUntil(() -> loaded(search, R.id.list_video), WAIT));
        assertEquals("布达拉宫的早晨\n1247\n", AppLauncher.texts(search.findViewById(R.id.list_video)));
        Activity details = clickItem(search, R.id.list_video, 0);
        assertEquals("v01", id(details));
        assertTrue(AppLauncher.idleUntil(() -> ((TextView) details.findViewById(R.id.tv_video_name)).length() > 0, WAIT));
        details.findViewById(R.id.btn_collect).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) search.findViewById(R.id.list_video);
        ImageView mark = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_is_collect);
        assertEquals("the hit shows it is collected", R.drawable.video_is_collect_yes,
                shadowOf(mark.getDrawable()).getCreatedFromResId());

        // a search with no match clears the earlier hits
        field.setText("没有这个视频");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppLauncher.idleUntil(() -> !loaded(search, R.id.list_video), WAIT));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }
}
