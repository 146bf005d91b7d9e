/*
 * Searches videos by name and shows the results in a paged grid. A TextWatcher copies the typed
 * text into videoNm. The keyboard search key, the search button or a VIDEO_NAME extra starts a
 * search from page 1, and requestVideoList keeps that term in searchedNm so later pages ask for
 * the same term. onSuccess replaces or appends results and enables load-more while pages remain,
 * and failures step pageNo back. Tapping a result opens VideoDetailsActivity with its id.
 */
package com.obletro.object.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.adapter.VideoTopAdapter;
import com.obletro.object.api.Urls;
import com.obletro.object.base.VideoBaseActivity;
import com.obletro.object.model.ResultBean;
import com.obletro.object.model.VideoTopModel;
import com.obletro.object.util.ResultUtil;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.widget.xlistview.XGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class VideoSearchActivity extends VideoBaseActivity implements
        View.OnClickListener, XGridView.IXListViewListener {

    private LinearLayout layoutReturn;
    private ImageButton btnReturn;
    private ImageButton btnSearch;
    private RelativeLayout layoutTitle;
    private XGridView mListView;
    private VideoTopAdapter mAdapter;
    private EditText etSearch;
    /**
     * videoNm holds the current search text. It starts as the VIDEO_NAME extra, which may be
     * absent, and follows the box once the user types.
     */
    private String videoNm = "";
    /** The term of the search whose results are shown, used when loading more pages. */
    private String searchedNm = "";
    private int pageNo = 1;
    private int totalPage = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_video_search;
    }

    @Override
    protected void initViewsAndData() {
        videoNm = getIntent().getStringExtra("VIDEO_NAME");
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        etSearch = (EditText) findViewById(R.id.et_video_search);

        // The extra is only shown as a hint, so the box stays empty while videoNm still holds that
        // term until the user edits the text.
        if (!TextUtils.isEmpty(videoNm))
            etSearch.setHint(videoNm);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1,
                                          KeyEvent arg2) {
                // Only the keyboard's search action is handled and consumed by returning true; any
                // other action returns false and gets the default handling.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty term shows a prompt and sends no request.
                    if (!TextUtils.isEmpty(videoNm)) {
                        // A new search starts again from page 1.
                        pageNo = 1;
                        requestVideoList();
                    } else {
                        if (isZangWen) {
                            ToastUtil.showShortToast(VideoSearchActivity.this,
                                    getString(R.string.shurushipin_tw));
                        } else {
                            ToastUtil.showShortToast(VideoSearchActivity.this,
                                    getString(R.string.shurushipin));
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the box empties videoNm and later searches
                // are refused until new text is typed.
                videoNm = s.toString();
            }
        });

        layoutReturn.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        mListView = (XGridView) findViewById(R.id.list_video);
        mAdapter = new VideoTopAdapter(VideoSearchActivity.this);
        mListView.setAdapter(mAdapter);
        // Both pull actions start off, and load-more is turned on by onSuccess only while more
        // pages remain.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VideoTopModel videoModel = (VideoTopModel) mAdapter.getList().get(position);
                Intent intent = new Intent(VideoSearchActivity.this,
                        VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", videoModel.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // When the screen is opened with a non-empty name, the search runs right away on page 1.
        if (!TextUtils.isEmpty(videoNm)) {
            requestVideoList();
        }
    }

    @Override
    protected void onFailure(int requestCode, String errorMsg) {
        // Any failure closes the dialog and steps back a page above 1, so the next load-more asks
        // for the same page again.
        stopLoadingDialog();
        if (pageNo > 1) {
            pageNo--;
        }
        mListView.stopLoadMore();
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showShortToast(this, errorMsg);
        } else {
            if (isZangWen) {
                ToastUtil.showShortToast(this,
                        getString(R.string.wangluoyichang_tw));
            } else {
                ToastUtil.showShortToast(this, getString(R.string.wangluoyichang));
            }
        }

    }

    @Override
    protected void onSuccess(int requestCode, String response) {

        ResultBean resultBean = ResultUtil.getResult(response, false);
        stopLoadingDialog();
        if (resultBean.isSuccess()) {
            // totalPage is taken from every successful response, and onLoadMore checks it.
            totalPage = resultBean.getTotalPage();
            List<VideoTopModel> videoList = new Gson().fromJson(
                    resultBean.getResult(),
                    new TypeToken<List<VideoTopModel>>() {
                    }.getType());
            if (videoList != null && videoList.size() > 0) {
                // Page 1 replaces the grid with the new search's results, and any later page is
                // added at the end.
                if (pageNo == 1) {
                    mAdapter.replaceList(videoList);
                } else {
                    mAdapter.addListAtEnd(videoList);
                }
                mListView.setPullRefreshEnable(false);
                // For example, with totalPage 2, page 1 enables load-more and page 2 disables it.
                if (pageNo >= totalPage) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            } else {
                if (pageNo > 1) {
                    if (isZangWen) {
                        ToastUtil.showShortToast(VideoSearchActivity.this,
                                getString(R.string.meiyougeduohsuju_tw));
                    } else {
                        ToastUtil.showShortToast(VideoSearchActivity.this,
                                getString(R.string.meiyougeduohsuju));
                    }
                } else {
                    // An empty first page clears the grid so the results of an earlier search
                    // don't stay on screen; an empty later page keeps what is already shown.
                    mAdapter.removeAll();
                    if (isZangWen) {
                        ToastUtil.showShortToast(VideoSearchActivity.this,
                                getString(R.string.zanwushuju_tw));
                    } else {
                        ToastUtil.showShortToast(VideoSearchActivity.this,
                                getString(R.string.zanwushuju));
                    }
                }
                mListView.setPullLoadEnable(false);
            }
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mListView
                    .setRefreshTime(dateFormat.format(System.currentTimeMillis()));
        } else {
            // When the server reports failure, the page is stepped back and the server's message
            // is shown as it is.
            if (pageNo > 1) {
                pageNo--;
            }
            mListView.stopLoadMore();
            ToastUtil.showShortToast(VideoSearchActivity.this,
                    resultBean.getMsg());
        }

    }

    private void requestVideoList() {
        startLoadingDialog();
        RequestParams params = new RequestParams();
        // The term is sent as "name", with the page asked for.
        if (pageNo == 1) {
            searchedNm = videoNm;
        }
        params.put("name", searchedNm);
        params.put("pageNo", pageNo);
        // This request is sent without a request code, and onSuccess treats every response as a
        // search result.
        doGet(Urls.getVedioByName, params);
    }

    @Override
    public void onClick(View v) {
        // The return controls close the screen, and the search button follows the same rules as
        // the keyboard search key.
        if (v == layoutReturn || v == btnReturn) {
            finish();
        } else if (v == btnSearch) {
            if (!TextUtils.isEmpty(videoNm)) {
                // A new search starts again from page 1.
                pageNo = 1;
                requestVideoList();
            } else {
                if (isZangWen) {
                    ToastUtil.showShortToast(this,
                            getString(R.string.shurushipin_tw));
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.shurushipin));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 also takes the current text as the new search term.
        pageNo = 1;
        requestVideoList();
    }

    @Override
    public void onLoadMore() {
        // For example, with totalPage 3 and pageNo 1, pageNo becomes 2 and page 2 is asked for
        // with the same searchedNm.
        if (pageNo <= totalPage) {
            pageNo++;
            requestVideoList();
        }
    }
}
