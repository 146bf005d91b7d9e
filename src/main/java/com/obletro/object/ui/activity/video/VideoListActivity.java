/*
 * Shows the videos of one category in a paged grid, fetched from the server by the category id
 * passed to the screen. initViewsAndData sets the title from CLASS_NAME and asks for page 1.
 * requestVideoList sends CLASS_ID and the current pageNo. onSuccess replaces the list for page 1
 * or appends later pages, and turns load-more on only while pages remain. onRefresh and onLoadMore
 * move pageNo before asking, and failures step it back. Tapping an item opens VideoDetailsActivity
 * with its id.
 */
package com.obletro.object.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.adapter.VideoAdapter;
import com.obletro.object.api.Urls;
import com.obletro.object.base.VideoBaseActivity;
import com.obletro.object.model.ResultBean;
import com.obletro.object.model.VideoModel;
import com.obletro.object.util.LogUtils;
import com.obletro.object.util.ResultUtil;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.widget.xlistview.XGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class VideoListActivity extends VideoBaseActivity implements
        View.OnClickListener, XGridView.IXListViewListener {

    /**
     * This code is passed to doGet and checked in both callbacks, so they can tell this request's
     * responses apart.
     */
    private static final int CODE_REQUEST_DATA = 1;

    private LinearLayout layoutReturn;
    private ImageButton btnReturn;
    private ImageButton btnCollect, btnShare;
    private TextView tvTitle;
    private RelativeLayout layoutTitle;
    private XGridView mListView;
    private VideoAdapter mAdapter;

    /**
     * pageNo is the 1-based page of the latest request. totalPage comes from the latest successful
     * response and stays 0 until one arrives.
     */
    private int pageNo = 1;
    private int totalPage = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void initViewsAndData() {
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnCollect = (ImageButton) findViewById(R.id.btn_collect);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
        // 列表名称
        String className = getIntent().getStringExtra("CLASS_NAME");
        // CLASS_NAME must be present, since equals is called on it. The three named categories
        // show a title image with empty text, and any other name is shown as the title text.
        if (className.equals(getString(R.string.video_jingpinxizang))) {
            tvTitle.setBackgroundResource(R.drawable.video_jingpinxizang_title);
            tvTitle.setText("");
        } else if (className.equals(getString(R.string.video_lvyoujianshang))) {
            tvTitle.setBackgroundResource(R.drawable.video_lvyoujianshang_title);
            tvTitle.setText("");
        } else if (className.equals(getString(R.string.video_minzufengqing))) {
            tvTitle.setBackgroundResource(R.drawable.video_minzufengqing_title);
            tvTitle.setText("");
        } else {
            tvTitle.setText(className);
        }
        layoutReturn.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        btnCollect.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);

        mListView = (XGridView) findViewById(R.id.list_video);
        mAdapter = new VideoAdapter(this);
        mListView.setAdapter(mAdapter);
        // Both pull actions start off; onSuccess turns load-more on once a page shows more remain,
        // and refresh is never enabled here.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped position indexes the adapter's own list, whose order matches the
                // grid.
                VideoModel videoModel = (VideoModel) mAdapter.getList().get(position);
                Intent intent = new Intent(getApplicationContext(),
                        VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", videoModel.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The first request goes out with pageNo at its initial value of 1.
        requestVideoList();
    }

    @Override
    protected void onFailure(int requestCode, String errorMsg) {
        // The loading dialog is closed for every failure. The error text comes from the server
        // when there is one, otherwise a generic network message is shown.
        stopLoadingDialog();
        if (requestCode == CODE_REQUEST_DATA) {
            // A failed load more gives back the page it advanced, so the next try asks for it again.
            if (pageNo > 1) {
                pageNo--;
            }
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showShortToast(VideoListActivity.this, errorMsg);
        } else {
            if (isZangWen) {
                ToastUtil.showShortToast(VideoListActivity.this,
                        getString(R.string.wangluoyichang_tw));
            } else {
                ToastUtil.showShortToast(VideoListActivity.this,
                        getString(R.string.wangluoyichang));
            }
        }
    }

    @Override
    protected void onSuccess(int requestCode, String response) {
        LogUtils.d("===>>>",response+requestCode);
        // The response is parsed first, and the dialog is closed before any branch so it never
        // stays up.
        ResultBean resultBean = ResultUtil.getResult(response, false);
        stopLoadingDialog();
        LogUtils.d("===>>>",resultBean.toString()+requestCode);
        if (resultBean.isSuccess()) {

            switch (requestCode) {
                case CODE_REQUEST_DATA:
                    // totalPage is refreshed on every success, so a change on the server takes
                    // effect on the next page.
                    totalPage = resultBean.getTotalPage();
                    List<VideoModel> videoList = new Gson().fromJson(
                            resultBean.getResult(),
                            new TypeToken<List<VideoModel>>() {
                            }.getType());
                    if (videoList != null && videoList.size() > 0) {
                        // Page 1, from the first load or a refresh, replaces the grid; any later
                        // page is added at the end.
                        if (pageNo == 1) {
                            mAdapter.replaceList(videoList);
                        } else {
                            mAdapter.addListAtEnd(videoList);
                        }
                        mListView.setPullRefreshEnable(false);
                        // For example, with totalPage 3, page 2 leaves load-more on and page 3
                        // turns it off.
                        if (pageNo >= totalPage) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty page after the first means there is nothing more to show, while
                        // an empty first page means the category has no videos. In both cases
                        // load-more is turned off and pageNo is left as it is.
                        if (pageNo > 1) {
                            if (isZangWen) {
                                ToastUtil.showShortToast(
                                        VideoListActivity.this,
                                        getString(R.string.meiyougeduohsuju_tw));
                            } else {
                                ToastUtil.showShortToast(
                                        VideoListActivity.this,
                                        getString(R.string.meiyougeduohsuju));
                            }
                        } else {
                            if (isZangWen) {
                                ToastUtil.showShortToast(
                                        VideoListActivity.this,
                                        getString(R.string.zanwushuju_tw));
                            } else {
                                ToastUtil.showShortToast(
                                        VideoListActivity.this,
                                        getString(R.string.zanwushuju));
                            }
                        }
                        mListView.setPullLoadEnable(false);
                    }
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    // dateFormat is inherited; the refresh label shows when this page arrived.
                    mListView.setRefreshTime(dateFormat.format(System
                            .currentTimeMillis()));
                    break;
            }
        } else {
            // A failure reported by the server steps back the page just like a network failure, so
            // the next load-more asks for the same page.
            if (pageNo > 1) {
                pageNo--;
            }
            mListView.stopLoadMore();
            mListView.stopRefresh();
            if (isZangWen) {
                ToastUtil.showShortToast(VideoListActivity.this,
                        getString(R.string.zanwushuju_tw));
            } else {
                ToastUtil.showShortToast(VideoListActivity.this,
                        getString(R.string.zanwushuju));
            }
        }
    }

    private void requestVideoList() {
        startLoadingDialog();
        RequestParams params = new RequestParams();
        // CLASS_ID is read from the launching intent on each call, so every page asks for the same
        // category.
        params.put("classId", getIntent().getStringExtra("CLASS_ID"));
        params.put("pageNo", pageNo);
        doGet(CODE_REQUEST_DATA, Urls.getVedioByClassId, params);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes onSuccess replace the grid rather than append.
        pageNo = 1;
        requestVideoList();
    }

    @Override
    public void onLoadMore() {
        // For example, with totalPage 3 and pageNo 2, pageNo becomes 3 and page 3 is asked for;
        // onSuccess then sees 3 >= 3 and turns load-more off.
        if (pageNo <= totalPage) {
            pageNo++;
            requestVideoList();
        }
    }
}
