/*
 * Shows one video's detail screen: it plays the chosen episode in a Vitamio VideoView, lists
 * episodes and suggested videos, and lets the user collect or share the video. Setup sends a stop
 * broadcast, reads the stored collect flag for the Intent's "ID", builds a popup controller over
 * the video, and fires three GET requests whose replies come back through onSuccess by request
 * code. The first episode's URL becomes mPath, which playVideo loads when play is pressed,
 * fullscreen is entered or an episode is tapped. The popup holds play/pause, seek, brightness and
 * volume bars and is hidden by shrinking it to zero size rather than dismissing it. mHandler
 * drives the progress refresh, the five-second auto-hide and the two-second double-press exit,
 * reading flags that onClick and playVideo also flip.
 */
package com.obletro.object.ui.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantenia.app.R;
import com.obletro.object.adapter.VideoEpisodesAdapter;
import com.obletro.object.adapter.VideoGuessAdapter;
import com.obletro.object.api.Urls;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.base.VideoBaseActivity;
import com.obletro.object.model.ResultBean;
import com.obletro.object.model.VideoEpisodesModel;
import com.obletro.object.model.VideoGuessModel;
import com.obletro.object.model.VideoModel;
import com.obletro.object.util.LogUtils;
import com.obletro.object.util.ResultUtil;
import com.obletro.object.util.ToastUtil;
import com.obletro.object.util.YuYanUtils;
import com.obletro.object.widget.ObservableScrollView;
import com.obletro.object.widget.ScrollViewListener;
import com.obletro.object.widget.TipDialog;
import com.obletro.object.widget.verticalseekbar.VerticalSeekBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页
 */
public class VideoDetailsActivity extends VideoBaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, ScrollViewListener {

    /**
     * Request codes passed to doGet and switched on in onSuccess: 1 for the video detail, 2 for
     * its episodes, 3 for the suggestion list.
     */
    private static final int CODE_REQUEST_DATA1 = 1;
    private static final int CODE_REQUEST_DATA2 = 2;
    private static final int CODE_REQUEST_DATA3 = 3;

    private TextView tvTitle, tvMediaVideoName, tvVideoName, tvCurrTime, tvEndTime, wvVideoInfo, tvCache, tvXuanJi, btnEpisodesAll, tvCaiNiXiHuan;
    private LinearLayout layoutReturn, viewVideoInfo, layoutBright, layoutSound;
    private RelativeLayout layoutTitle, viewVideoPlay;
    private ImageButton btnReturn, btnCollect, btnShare, btnPlayPause, btnFullHalf;
    private SeekBar barPlay;
    private VerticalSeekBar barBright, barSound;
    private GridView episodesListView, guessListView;
    private ImageView imgVideoBg;
    private ObservableScrollView mScrollView;
    private View mLoadingView;
    /**
     * URL of the episode to play; it stays empty until the episode reply arrives, and playVideo
     * only shows a toast for an empty path.
     */
    private String mPath = "";
    /**
     * Id of the current episode; it is set beside mPath, and collecting writes it into the stored
     * model.
     */
    private String mId = "";
    private final String TAG = "TvPlayer";
    /**
     * True during the two seconds after a first back or return press; a second press in that
     * window finishes, and handler message 0 clears it.
     */
    private boolean bExit = false;
    private boolean isCollect = false;
    private VideoModel videoModel;
    private List<VideoEpisodesModel> episodesModels;
    private VideoEpisodesAdapter episodesAdapter;
    private VideoGuessAdapter guessAdapter;
    private VideoView mVideoView = null;

    /**
     * Taken from the application singleton when the activity object is built.
     */
    private ImageLoader imageLoader = ChildrenZoneAppliction.getInstance().imageLoaderInstance;
    private boolean isInitVitamio = false;
    /**
     * Popup anchored over mVideoView; it is shown once and afterwards only moved and resized, so
     * isShowing stays true while it is hidden.
     */
    private PopupWindow mControllerPopupWindow;
    private View mControlView = null;
    /**
     * Full-size area of the controller layout; a tap on it hides the controller.
     */
    private RelativeLayout brightSoundView = null;
    private AudioManager mAudioManager;

    /**
     * Set by showController and cleared by hideController; updateVolume reads it to decide on a
     * second volume call.
     */
    private boolean isControllerShow = false;
    private int mVideoWidth = 0, mVideoHeight = 0;
    /**
     * currentBright mirrors the system brightness on a 0..255 scale; currentVolume tracks the
     * music stream within 0..maxVolume.
     */
    private int currentBright = 0, maxVolume = 0, currentVolume = 0;
    /**
     * Duration in milliseconds as last read by setProgress; the seek listener scales bar positions
     * by it.
     */
    private long mDuration;
    /**
     * isPaused starts true until play is pressed; isStart records that playVideo was called from
     * the play button, so later presses resume instead of reloading; isFull marks fullscreen.
     */
    private boolean isSilent = false, isFull = false, isPaused = true, isStart = false;

    /**
     * Only its initializer assigns it here, so seeking happens on every drag step while muted, and
     * the release branch that seeks once is not taken.
     */
    private boolean mInstantSeeking = true;

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // Whether the player was paused when the drag began, so release can pause it again.
        private boolean wasStopped = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops the once-a-second refresh so it does not move the thumb while the user drags
            // it.
            mHandler.removeMessages(MSG_UPDATE_SEEK);
            wasStopped = !mVideoView.isPlaying();
            if (mInstantSeeking) {
                // Muted so the jumps from instant seeking are not heard; onStopTrackingTouch
                // unmutes.
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                // A paused player is started so the seeks during the drag show frames; release
                // pauses it again.
                if (wasStopped) mVideoView.start();
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // The bar runs on a 0..1000 scale, e.g. a 240000 ms video at progress 250 gives 60000
            // ms, shown as one minute.
            long newposition = (mDuration * progress) / 1000L;
            String time = StringUtils.generateTime(newposition);
            if (mInstantSeeking) mVideoView.seekTo(newposition);
            tvCurrTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // With instant seeking the player is already at the spot, so release only puts back a
            // paused state.
            if (!mInstantSeeking) mVideoView.seekTo((mDuration * bar.getProgress()) / 1000L);
            else if (wasStopped) mVideoView.pause();
            mHandler.removeMessages(MSG_UPDATE_SEEK);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            // The refresh resumes one second after release, after any pending refresh was dropped.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the Vitamio library check fails, nothing more is done in this method.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_video_details;
    }

    @Override
    protected void initViewsAndData() {
        // 发送广播，通知停止播放器
        Intent it = new Intent("com.obletro.object.stop.player.brocast");
        // Broadcast with flag 1 before this screen sets up its own player.
        it.putExtra("flag", 1);
        sendBroadcast(it);
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnCollect = (ImageButton) findViewById(R.id.btn_collect);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
        // String.valueOf turns a missing ID into the text "null", and doubling single quotes keeps
        // the value inside the SQL literal, e.g. a'b becomes 'a''b'.
        List<VideoModel> videoModels = finalDb.findAllByWhere(VideoModel.class, "Id = '" + String.valueOf(getIntent().getStringExtra("ID")).replace("'", "''") + "'");
        if (videoModels != null && videoModels.size() > 0) {
            // A stored row counts as collected only when its collect flag is set. Any other case
            // shows the not-collected icon.
            if (videoModels.get(0).isCollect()) {
                isCollect = true;
                btnCollect.setImageResource(R.drawable.video_is_collect_yes_big);
            } else {
                btnCollect.setImageResource(R.drawable.video_is_collect_no_big);
            }
        } else {
            btnCollect.setImageResource(R.drawable.video_is_collect_no_big);
        }
        YuYanUtils.setTextView(this, tvTitle, 25);
        if (isZangWen) {
            tvTitle.setText(getString(R.string.xiangqing_tw));
        } else {
            tvTitle.setText(getString(R.string.xiangqing));
        }
        layoutReturn.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        mScrollView = (ObservableScrollView) findViewById(R.id.scrollView_video);
        mScrollView.setScrollViewListener(this);
        viewVideoPlay = (RelativeLayout) findViewById(R.id.layout_video_view);
        viewVideoPlay.setOnClickListener(this);
        viewVideoInfo = (LinearLayout) findViewById(R.id.layout_video_info);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mLoadingView = findViewById(R.id.video_loading);
        mLoadingView.setVisibility(View.GONE);
        imgVideoBg = (ImageView) findViewById(R.id.img_video_bg);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);

        tvVideoName = (TextView) findViewById(R.id.tv_video_name);
        wvVideoInfo = (TextView) findViewById(R.id.wv_video_info);
        episodesListView = (GridView) findViewById(R.id.list_video_episodes);
        // episodesAdapter is still unset here; showVideoEpisodes installs a new adapter once
        // episodes arrive.
        episodesListView.setAdapter(episodesAdapter);
        btnEpisodesAll = (TextView) findViewById(R.id.btn_video_episodes_all);
        btnEpisodesAll.setOnClickListener(this);
        guessListView = (GridView) findViewById(R.id.list_video_interest);
        guessAdapter = new VideoGuessAdapter(this);
        guessListView.setAdapter(guessAdapter);
        guessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before finish so it is not left attached to a window
                // being torn down.
                if (mControllerPopupWindow != null) {
                    if (mControllerPopupWindow.isShowing()) {
                        mControllerPopupWindow.dismiss();
                    }
                }
                // This screen finishes and a new instance opens for the tapped video, so back does
                // not return here.
                finish();
                // Appending "" turns the id into a String whatever its type.
                String videoId = guessAdapter.getList().get(position).getId() + "";
                Intent intent = new Intent(getApplicationContext(), VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", videoId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tvCache = (TextView) findViewById(R.id.tv_cache);
        tvXuanJi = (TextView) findViewById(R.id.tv_xuanji);
        tvCaiNiXiHuan = (TextView) findViewById(R.id.tv_cainixihuan);
        YuYanUtils.setTextView(this, wvVideoInfo, 18);
        YuYanUtils.setTextView(this, tvCache, 22);
        YuYanUtils.setTextView(this, tvVideoName, 22);
        YuYanUtils.setTextView(this, tvXuanJi, 22);
        YuYanUtils.setTextView(this, btnEpisodesAll, 22);
        YuYanUtils.setTextView(this, tvCaiNiXiHuan, 22);
        if (isZangWen) {
            tvCache.setText(getString(R.string.zhengzaihuancuan_tw));
            tvXuanJi.setText(getString(R.string.xuanji_tw));
            btnEpisodesAll.setText(getString(R.string.quanbu_tw));
            tvCaiNiXiHuan.setText(getString(R.string.cainixihuan_tw));
        } else {
            tvCache.setText(getString(R.string.zhengzaihuancuan));
            tvXuanJi.setText(getString(R.string.xuanji));
            btnEpisodesAll.setText(getString(R.string.quanbu));
            tvCaiNiXiHuan.setText(getString(R.string.cainixihuan));
        }
        initControllerView();
        // The three requests run at once; each shows the loading dialog, and each reply, success
        // or failure, calls stopLoadingDialog.
        requestVideoDetail(getIntent().getStringExtra("ID"));
        requestVideoEpisodes(getIntent().getStringExtra("ID"));
        requestVideoGuess();
    }

    @Override
    protected void onFailure(int requestCode, String errorMsg) {
        // Shows the server's message when one is given, otherwise a generic network toast in the
        // language chosen by isZangWen.
        stopLoadingDialog();
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showShortToast(this, errorMsg);
        } else {
            if (isZangWen) {
                ToastUtil.showShortToast(this, getString(R.string.wangluoyichang_tw));
            } else {
                ToastUtil.showShortToast(this, getString(R.string.wangluoyichang));
            }
        }
    }

    @Override
    protected void onSuccess(int requestCode, String response) {
        // The parsed bean carries a success flag and a result holding the JSON array text that
        // each case below decodes.
        ResultBean resultBean = ResultUtil.getResult(response, false);
        stopLoadingDialog();
        if (resultBean.isSuccess()) {
            switch (requestCode) {
                case CODE_REQUEST_DATA1:
                    // The reply is a list, but only its first entry is used as the detail.
                    List<VideoModel> models = new Gson().fromJson(resultBean.getResult(), new TypeToken<List<VideoModel>>() {
                    }.getType());
                    if (models != null && models.size() > 0) {
                        videoModel = models.get(0);
                        if (isZangWen) {
                            // Appending "" turns a null name into the text "null" instead of
                            // passing null to setText.
                            tvVideoName.setText(videoModel.getNameZy() + "");
                            // This view is in the controller popup and exists because
                            // initControllerView ran before the request.
                            tvMediaVideoName.setText(videoModel.getNameZy() + "");
                        } else {
                            tvVideoName.setText(videoModel.getName() + "");
                            tvMediaVideoName.setText(videoModel.getName() + "");
                        }
                        imgVideoBg.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(videoModel.getImgUrl(), imgVideoBg, ChildrenZoneAppliction.getInstance().getDisplayImageOptions());
                        if (isZangWen) {
                            showVideoInfo(videoModel.getRemarksZy());
                        } else {
                            showVideoInfo(videoModel.getRemarks());
                        }
                    } else {
                        if (isZangWen) {
                            ToastUtil.showShortToast(this, getString(R.string.zanwushuju_tw));
                        } else {
                            ToastUtil.showShortToast(this, getString(R.string.zanwushuju));
                        }
                    }
                    break;
                case CODE_REQUEST_DATA2:
                    episodesModels = new Gson().fromJson(resultBean.getResult(), new TypeToken<List<VideoEpisodesModel>>() {
                    }.getType());
                    if (episodesModels != null && episodesModels.size() > 0) {
                        // The first episode is the default: its URL and id are what the play
                        // button and collecting use.
                        mPath = episodesModels.get(0).getVedioUrl();
                        mId = episodesModels.get(0).getId();
                        // More than three episodes shows only the first three and the "all"
                        // button, e.g. 5 episodes shows 3 with the button, while 3 episodes shows
                        // all 3 without it.
                        if (episodesModels.size() > 3) {
                            List<VideoEpisodesModel> episodesModels2 = new ArrayList<>();
                            episodesModels2.add(episodesModels.get(0));
                            episodesModels2.add(episodesModels.get(1));
                            episodesModels2.add(episodesModels.get(2));
                            btnEpisodesAll.setVisibility(View.VISIBLE);
                            showVideoEpisodes(episodesModels2);
                        } else {
                            btnEpisodesAll.setVisibility(View.GONE);
                            showVideoEpisodes(episodesModels);
                        }
                    } else {
                        btnEpisodesAll.setVisibility(View.GONE);
                        if (isZangWen) {
                            ToastUtil.showShortToast(this, getString(R.string.zanwushuju_tw));
                        } else {
                            ToastUtil.showShortToast(this, getString(R.string.zanwushuju));
                        }
                    }
                    break;
                case CODE_REQUEST_DATA3:
                    List<VideoGuessModel> guessModels = new Gson().fromJson(resultBean.getResult(), new TypeToken<List<VideoGuessModel>>() {
                    }.getType());
                    if (guessModels != null && guessModels.size() > 0) {
                        // Replaces the adapter's contents; the item click listener reads ids from
                        // this same list.
                        guessAdapter.replaceList(guessModels);
                    } else {
                        if (isZangWen) {
                            ToastUtil.showShortToast(this, getString(R.string.zanwushuju_tw));
                        } else {
                            ToastUtil.showShortToast(this, getString(R.string.zanwushuju));
                        }
                    }
                    break;
            }
        } else {
            // An unsuccessful reply for any request code gives the same no-data toast.
            if (isZangWen) {
                ToastUtil.showShortToast(this, getString(R.string.zanwushuju_tw));
            } else {
                ToastUtil.showShortToast(this, getString(R.string.zanwushuju));
            }
        }
    }

    private void requestVideoDetail(String id) {
        startLoadingDialog();
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        // The request code routes the reply to the matching case in onSuccess or onFailure.
        doGet(CODE_REQUEST_DATA1, Urls.getVedioDetails, requestParams);
    }

    private void requestVideoEpisodes(String id) {
        startLoadingDialog();
        RequestParams requestParams = new RequestParams();
        requestParams.put("vedioId", id);
        doGet(CODE_REQUEST_DATA2, Urls.getVideoEpisodes, requestParams);
    }

    private void requestVideoGuess() {
        startLoadingDialog();
        RequestParams requestParams = new RequestParams();
        // Sent with no parameters.
        doGet(CODE_REQUEST_DATA3, Urls.getVideoGuessList, requestParams);
    }

    @Override
    public void onClick(View v) {
        // The first press arms bExit and posts message 0 after 2000 ms; a second press before then
        // dismisses the popup and finishes.
        if (v.getId() == R.id.layout_return || v.getId() == R.id.btn_return) {
            if (bExit) {
                if (mControllerPopupWindow != null) {
                    if (mControllerPopupWindow.isShowing()) {
                        mControllerPopupWindow.dismiss();
                    }
                }
                finish();
            } else {
                bExit = true;
                mHandler.sendEmptyMessageDelayed(0, 2000);
                if (isZangWen) {
                    ToastUtil.showShortToast(this, getString(R.string.zaianyicituichu_tw));
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.zaianyicituichu));
                }
            }
        } else if (v.getId() == R.id.btn_collect && videoModel != null) {
            if (!isCollect) {
                // Looks up an existing row with the same quote escaping so the model is updated
                // rather than saved twice.
                List<VideoModel> models = finalDb.findAllByWhere(VideoModel.class, "Id = '" + String.valueOf(videoModel.getId()).replace("'", "''") + "'");
                videoModel.setIsCollect(true);
                // The model's video URL field is given mId, the current episode's id, before it is
                // stored.
                videoModel.setVedioUrl(mId);
                if (models != null && models.size() > 0) {
                    finalDb.update(videoModel);
                } else {
                    finalDb.save(videoModel);
                }
                isCollect = true;
                btnCollect.setImageResource(R.drawable.video_is_collect_yes_big);
                if (isZangWen) {
                    ToastUtil.showShortToast(this, getString(R.string.shoucangchenggong_tw));
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.shoucangchenggong));
                }
            } else {
                if (isZangWen) {
                    ToastUtil.showShortToast(this, getString(R.string.shoucangguole_tw));
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.shoucangguole));
                }
            }
        } else if (v.getId() == R.id.btn_share) {
            if (videoModel != null) {
                showShare(videoModel);
            }
        } else if (v.getId() == R.id.btn_video_episodes_all) {
            // Grows the grid to fit every row before showing all episodes: height is rows times
            // (margin_7 + margin_1), with rows = ceil(n / 3), e.g. 7 episodes loops at i = 0, 3, 6
            // for 3 rows.
            if (episodesModels != null && episodesModels.size() > 3) {
                int col = 3;
                int totalHeight = 0;
                for (int i = 0; i < episodesModels.size(); i += col) {
                    totalHeight += (int) getResources().getDimension(R.dimen.margin_7);
                    totalHeight += (int) getResources().getDimension(R.dimen.margin_1);
                }
                ViewGroup.LayoutParams params = episodesListView.getLayoutParams();
                params.height = totalHeight;
                episodesListView.setLayoutParams(params);
                showVideoEpisodes(episodesModels);
            }
        } else if (v.getId() == R.id.btn_media_play_pause) {
            // The first press loads mPath through playVideo; later presses after a pause resume
            // with startPlayer, since isStart is then set.
            if (isPaused) {
                if (isStart) {
                    startPlayer();
                } else {
                    isStart = true;
                    playVideo(mPath);
                }
                btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_selector);
                isPaused = false;
            } else {
                // Pausing only pauses the player; the refresh loop keeps running and
                // updatePausePlay keeps the icon in line.
                stopPlayer();
                btnPlayPause.setImageResource(R.drawable.btn_video_media_play_selector);
                isPaused = true;
            }
        } else if (v.getId() == R.id.btn_media_full_half) {
            // Entering fullscreen hides the info panel and title, asks for landscape, and sizes
            // the video area and popup to the display's pixel size.
            if (!isFull) {
                /** 设置全屏播放 */
                viewVideoInfo.setVisibility(View.GONE);
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 切换成横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                setTitleView(false);
                getScreenSize();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewVideoPlay.setLayoutParams(lp);
                // The surface takes its size from the new layout instead of a fixed size.
                mVideoView.getHolder().setSizeFromLayout();
                if (isPlaying()) {
                    btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_big_selector);
                } else {
                    btnPlayPause.setImageResource(R.drawable.btn_video_media_play_big_selector);
                }
                btnFullHalf.setImageResource(R.drawable.btn_video_media_screen_big_selector);
                tvCurrTime.setTextSize(12f);
                tvEndTime.setTextSize(12f);
                mControllerPopupWindow.update(mVideoWidth, mVideoHeight);
                // The name, brightness and sound bars are shown only in fullscreen.
                isShowView(true);
                // Position 0 counts as never played, so entering fullscreen starts mPath in that
                // case.
                if (!isHasPlay()) {
                    playVideo(mPath);
                }
                // The enlarged controller still hides itself after five seconds.
                hideControllerDelay();
                isFull = true;
            } else {
                /** 设置半屏播放 */
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 切换成竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                setTitleView(true);
                getScreenSize();
                // Half screen uses the fixed video_view_height dimension for the player area.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mVideoWidth, (int) getResources().getDimension(R.dimen.video_view_height));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewVideoPlay.setLayoutParams(lp);
                viewVideoInfo.setVisibility(View.VISIBLE);
                isShowView(false);
                if (isPlaying()) {
                    btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_selector);
                } else {
                    btnPlayPause.setImageResource(R.drawable.btn_video_media_play_selector);
                }
                btnFullHalf.setImageResource(R.drawable.btn_video_media_screen_selector);
                tvCurrTime.setTextSize(10f);
                tvEndTime.setTextSize(10f);
                // Puts the popup back below the title at the same place and size the idle handler
                // first gave it.
                mControllerPopupWindow.update(0, (int) getResources().getDimension(R.dimen.video_title_height), mVideoWidth, (int) getResources().getDimension(R.dimen.video_view_height));
                isFull = false;
            }
        } else if (v.getId() == R.id.layout_video_view) {
            // A tap on the video area brings the controller back.
            showController();
        }
    }

    /**
     * An empty path only shows a "link not found" toast; otherwise the path is set, and playback
     * starts later in onPrepared.
     */
    private void playVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            if (isZangWen) {
                ToastUtil.showShortToast(this, getString(R.string.lianjiezhaobudao_tw));
            } else {
                ToastUtil.showShortToast(this, getString(R.string.lianjiezhaobudao));
            }
        } else {
            LogUtils.d("videoPath=", path);
            mVideoView.setVideoPath(path);
            isInitVitamio = true;
            mVideoView.setVideoQuality(16);
            mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
            mVideoView.requestFocus();

            // Switches the icon to pause in the size that fits the current mode, since playback is
            // about to start.
            if (isPaused) {
                if (isFull) {
                    btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_big_selector);
                } else {
                    btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_selector);
                }
                isPaused = false;
            }
            // The cover image shown when the detail arrived is hidden once a path is loading.
            imgVideoBg.setVisibility(View.GONE);
            hideControllerDelay();
        }
    }

    /**
     * Buffering start pauses the player and shows the loading view; buffering end starts it and
     * hides the view, and returning true marks the event as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlaying()) {
                    stopPlayer();
                }
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                startPlayer();
                mLoadingView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                LogUtils.e(TAG, "download rate:" + extra);
                break;
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the video the player is only paused; the next refresh tick sets the play
        // icon.
        stopPlayer();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Shows a dialog and reports the error as handled by returning true.
        errorsInformationDialog();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback is set to normal speed before starting, then the refresh loop begins.
        mp.setPlaybackSpeed(1.0f);

        mVideoView.start();
        mHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
    }

    private static final int MSG_UPDATE_SEEK = 6;

    /**
     * Pausing keeps the loaded video, so startPlayer can resume from the same spot.
     */
    private void stopPlayer() {
        LogUtils.d(TAG, "stopPlayer");
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void startPlayer() {
        LogUtils.d(TAG, "startPlayer");
        if (mVideoView != null) {
            mVideoView.start();
            // Each resume also schedules the controller to hide after five seconds.
            hideControllerDelay();
        }
    }

    private boolean isPlaying() {
        return (mVideoView != null && mVideoView.isPlaying());
    }

    /**
     * Treats any position past zero as "has played"; the fullscreen branch uses this to decide
     * whether to load mPath.
     */
    private boolean isHasPlay() {
        return (mVideoView != null && mVideoView.getCurrentPosition() > 0);
    }

    /**
     * Inflates the controller, defers showing the popup, and wires the brightness, volume,
     * play/pause, seek and fullscreen controls.
     */
    @SuppressLint("InflateParams")
    private void initControllerView() {
        mControlView = getLayoutInflater().inflate(R.layout.video_media_controller_view, null);
        mControllerPopupWindow = new PopupWindow(mControlView);
        /** 对popupwindow定位 */
        getScreenSize();
        // showAtLocation needs the video view attached to a window, so the popup is shown from an
        // idle handler once the main queue goes idle; returning false removes the handler after
        // one run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The popup is shown only when the video view is visible at that moment; otherwise
                // this one run shows nothing.
                if (mControllerPopupWindow != null && mVideoView.isShown()) {
                    mControllerPopupWindow.showAtLocation(mVideoView, Gravity.TOP, 0, 0);
                    mControllerPopupWindow.update(0, (int) getResources().getDimension(R.dimen.video_title_height), mVideoWidth, (int) getResources().getDimension(R.dimen.video_view_height));
                    LogUtils.d(TAG, "The worker thread id = " + Thread.currentThread().getId() + "\n");
                }
                return false;
            }
        });
        tvMediaVideoName = (TextView) mControlView.findViewById(R.id.tv_video_media_name);
        tvMediaVideoName.setVisibility(View.INVISIBLE);
        YuYanUtils.setTextView(this, tvMediaVideoName, 22);
        brightSoundView = (RelativeLayout) mControlView.findViewById(R.id.layout_bright_sound);
        brightSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideController();
            }
        });
        layoutBright = (LinearLayout) mControlView.findViewById(R.id.layout_video_media_bright);
        layoutBright.setVisibility(View.INVISIBLE);
        barBright = (VerticalSeekBar) mControlView.findViewById(R.id.bar_video_media_bright);
        try {
            // If the system has no brightness setting, currentBright stays 0 and the bar starts
            // empty.
            currentBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBright);
        } catch (SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        // 255 matches the 0..255 range of the system brightness value.
        barBright.setMax(255);
        barBright.setProgress(currentBright);
        barBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // VerticalSeekBar moves itself through setProgress(), so drags by the user arrive
                // here with fromUser false and change the brightness.
                if (!fromUser) {
                    Integer tempBright = seekBar.getProgress();
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, tempBright);
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // The value is read back with -1 as the default, and only 0..255 is applied to
                    // the window as a fraction, e.g. 128 gives about 0.502.
                    tempBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
                    if (tempBright >= 0 && tempBright <= 255) {
                        layoutParams.screenBrightness = tempBright / 255f;
                        currentBright = tempBright;
                    }
                    VideoDetailsActivity.this.getWindow().setAttributes(layoutParams);
                }
            }
        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar works in the music stream's own steps, from 0 to its maximum.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        layoutSound = (LinearLayout) mControlView.findViewById(R.id.layout_video_media_sound);
        layoutSound.setVisibility(View.INVISIBLE);
        barSound = (VerticalSeekBar) mControlView.findViewById(R.id.bar_video_media_sound);
        // updateVolume calls barSound.setProgress before setMax has run, so the two lines below
        // set the bar again with the real range.
        updateVolume(currentVolume);
        barSound.setMax(maxVolume);
        barSound.setProgress(currentVolume);
        barSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the volume bar restarts the five-second hide that the drag start
                // cancelled.
                hideControllerDelay();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelDelayHide();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As with brightness, drags arrive with fromUser false and set the volume, only
                // within 0..maxVolume.
                if (!fromUser) {
                    Integer tempVolume = seekBar.getProgress();
                    if (tempVolume >= 0 && tempVolume <= maxVolume) {
                        updateVolume(tempVolume);
                    }
                }
            }
        });

        btnPlayPause = (ImageButton) mControlView.findViewById(R.id.btn_media_play_pause);
        btnPlayPause.setOnClickListener(this);
        barPlay = (SeekBar) mControlView.findViewById(R.id.bar_video_media_play);
        tvCurrTime = (TextView) mControlView.findViewById(R.id.tv_video_curr_time);
        tvEndTime = (TextView) mControlView.findViewById(R.id.tv_video_end_time);
        tvCurrTime.setTextSize(10f);
        tvEndTime.setTextSize(10f);
        // The play bar uses the shared seek listener defined at the top of the class.
        barPlay.setOnSeekBarChangeListener(mSeekListener);
        btnFullHalf = (ImageButton) mControlView.findViewById(R.id.btn_media_full_half);
        btnFullHalf.setOnClickListener(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        LogUtils.d("xiaogao", "x=" + x + "\n" + "y=" + y + "\n" + "oldx=" + oldx + "\n" + "oldy=" + oldy);
        if (y > 0) {
            hideController();
        }
    }

    @Override
    public void scrollToTop() {
        showController();
    }

    @Override
    public void scrollToBottom() {
    }

    /**
     * Reads the display's current pixel size into mVideoWidth and mVideoHeight; callers run it
     * before each popup resize so the size follows the current orientation.
     */
    private void getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mVideoWidth = metrics.widthPixels;
        mVideoHeight = metrics.heightPixels;
    }

    /**
     * While isSilent is set the stream is muted to 0; otherwise it is set to progress with no
     * system UI, and set again with FLAG_REMOVE_SOUND_AND_VIBRATE while the controller shows.
     * currentVolume records progress either way.
     */
    private void updateVolume(int progress) {
        if (mAudioManager != null) {
            if (isSilent) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if (isControllerShow) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                barSound.setProgress(progress);
            }
            currentVolume = progress;
        }
    }

    private void isShowView(boolean isShow) {
        // Fullscreen shows the title and both side bars; half screen keeps them invisible but
        // still taking up space.
        if (isShow) {
            tvMediaVideoName.setVisibility(View.VISIBLE);
            layoutBright.setVisibility(View.VISIBLE);
            layoutSound.setVisibility(View.VISIBLE);
        } else {
            tvMediaVideoName.setVisibility(View.INVISIBLE);
            layoutBright.setVisibility(View.INVISIBLE);
            layoutSound.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every refresh tick and picks the pause icon while playing and the play icon
     * otherwise.
     */
    private void updatePausePlay() {
        if (mVideoView.isPlaying()) {
            btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_selector);
        } else {
            btnPlayPause.setImageResource(R.drawable.btn_video_media_play_selector);
        }
    }

    private void hideControllerDelay() {
        // Schedules the hide in five seconds only when the popup is showing; before the idle
        // handler has shown it, nothing is scheduled.
        if (mControllerPopupWindow.isShowing()) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 5000);
        }
    }

    private void cancelDelayHide() {
        mHandler.removeMessages(MSG_HIDE_CONTROL);
    }

    private void hideController() {
        getScreenSize();
        if (mControllerPopupWindow.isShowing()) {
            // Shrinks the popup to zero width and height instead of dismissing it, so it stays
            // showing and showController can bring it back with update alone.
            mControllerPopupWindow.update(mVideoWidth / 2, 0, 0, 0);
            isControllerShow = false;
        }
    }

    private void showControllerDelay() {
        if (mControllerPopupWindow.isShowing()) {
            mHandler.sendEmptyMessage(MSG_SHOW_CONTROL);
        }
    }

    private void cancelDelayShow() {
        mHandler.removeMessages(MSG_SHOW_CONTROL);
    }

    private void showController() {
        getScreenSize();
        // Fullscreen resizes to the whole display; half screen restores the spot below the title.
        if (isFull) {
            mControllerPopupWindow.update(mVideoWidth, mVideoHeight);
        } else {
            mControllerPopupWindow.update(0, (int) getResources().getDimension(R.dimen.video_title_height), mVideoWidth, (int) getResources().getDimension(R.dimen.video_view_height));
        }
        isControllerShow = true;
        // Drops any pending hide before scheduling a new one, so the controller stays up for a
        // full five seconds from now.
        mHandler.removeMessages(MSG_HIDE_CONTROL);
        hideControllerDelay();
    }

    /**
     * Updates the bar and times from the player and returns the position in milliseconds so the
     * handler can line up the next tick.
     */
    private long setProgress() {
        if (mVideoView == null) return 0;
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        if (duration > 0) {
            // Maps position to the 0..1000 scale, e.g. 30000 ms of 120000 ms gives 250; with a
            // duration of 0 or less the bar is left unchanged.
            long pos = 1000L * position / duration;
            barPlay.setProgress((int) pos);
        }
        mDuration = duration;
        tvEndTime.setText(StringUtils.generateTime(mDuration));
        // The current time ends with "/", so the two labels read as current/total.
        tvCurrTime.setText(StringUtils.generateTime(position) + "/");
        return position;
    }

    private void setTitleView(boolean isShow) {
        if (isShow) {
            layoutTitle.setVisibility(View.VISIBLE);
        } else {
            layoutTitle.setVisibility(View.GONE);
        }
    }

    private void showVideoInfo(String html) {
        LogUtils.d("====>>>", html + "");
        if (!TextUtils.isEmpty(html)) {
            // Appending "" turns the styled text into a plain String, so the HTML spans are
            // dropped and only the text is shown; empty or null input leaves the previous text.
            CharSequence styledText = Html.fromHtml(html);
            wvVideoInfo.setText(styledText + "");
        }
    }

    private void showVideoEpisodes(final List<VideoEpisodesModel> models) {
        // A new adapter is built on every call, with the tap callback bound to this list; the cast
        // needs an ArrayList, which both callers pass, since the three-item list is built as one
        // and Gson gives an ArrayList for a List type.
        episodesAdapter = new VideoEpisodesAdapter(this, R.id.rb_episodes, (ArrayList<VideoEpisodesModel>) models) {
            @Override
            public void onClickBtnPlay(int position, VideoEpisodesModel model) {
                mPath = model.getVedioUrl();
                mId = model.getId();
                // Clearing isStart makes the next play press after a pause call playVideo on this
                // path again instead of startPlayer.
                isStart = false;
                playVideo(mPath);
                // Scrolls the grid to the entry whose isSelect flag is set, if there is one.
                int selection = isSelect(models);
                if (selection != -1) {
                    episodesListView.setSelection(selection);
                }
            }
        };
        episodesListView.setAdapter(episodesAdapter);
    }

    /**
     * Returns the index of the first model with isSelect set, or -1 when none is, including for an
     * empty list.
     */
    private Integer isSelect(List<VideoEpisodesModel> models) {
        int index = -1;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isSelect) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void errorsInformationDialog() {
        new TipDialog(this) {
            @Override
            public CharSequence setTipMsg() {
                // The dialog text follows the isZangWen language choice like the toasts.
                return isZangWen ? getString(R.string.shipinchucuo_tw) : getString(R.string.shipinchucuo);
            }

            @Override
            public void onClickBtnOk(AlertDialog dialog) {
                dialog.dismiss();
            }
        }.showDialog();
    }

    /**
     * Shares the video's name, its detail remarks as plain text and its image, with the
     * video_share string followed by the video id as the link; an image URL of exactly one space
     * is not sent.
     */
    private void showShare(VideoModel model) {
        LogUtils.d("===>>>", "http://media.example:8061/xymusic/portal/vedioOnline/play?id=" + mId);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(model.getName());
        oks.setTitleUrl(getString(R.string.video_share) + model.getId());
        oks.setText(Html.fromHtml(model.getRemarks()).toString());
        if (!" ".equals(model.getImgUrl()))
            oks.setImageUrl(model.getImgUrl());
        oks.setUrl(getString(R.string.video_share) + model.getId());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(getString(R.string.video_share) + model.getId());
        oks.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message so no refresh, hide or exit-reset runs after the views are
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Resumes only when playback was started from the play button; onStop pauses it again
        // whenever the screen leaves view.
        if (mVideoView != null && isStart) {
            startPlayer();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            stopPlayer();
        }
    }

    private static final int MSG_HIDE_CONTROL = 4;
    private static final int MSG_SHOW_CONTROL = 5;


    /**
     * Bound to the thread that builds the activity; what 0 ends the exit window, 4 and 5 hide or
     * show the controller, 6 refreshes progress, and 7 polls until playback starts.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    bExit = false;
                    break;
                case MSG_HIDE_CONTROL:
                    hideController();
                    LogUtils.d(TAG, "The handler thread id = " + Thread.currentThread().getId() + "\n");
                    break;
                case MSG_SHOW_CONTROL:
                    showController();
                    break;
                case MSG_UPDATE_SEEK:
                    long pos = setProgress();
                    msg = obtainMessage(MSG_UPDATE_SEEK);
                    // The refresh posts itself again; the delay 1000 - pos % 1000 lands the next
                    // tick near a whole second, e.g. pos 30250 waits 750 ms. It stops only when a
                    // seek drag or onDestroy removes it.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePausePlay();
                    break;
                case WELCOME_WHAT:
                    if (isPlaying()) {
                        imgVideoBg.setVisibility(View.GONE);
                    } else {
                        // Polls every 100 ms until the player reports playing, then hides the
                        // cover image.
                        mHandler.sendEmptyMessageDelayed(WELCOME_WHAT, 100);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static final int WELCOME_WHAT = 7;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRet = true;
        // Menu closes the screen at once, while back uses the same two-press exit as the return
        // button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mControllerPopupWindow != null) {
                if (mControllerPopupWindow.isShowing()) {
                    mControllerPopupWindow.dismiss();
                }
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bExit) {
                if (mControllerPopupWindow != null) {
                    if (mControllerPopupWindow.isShowing()) {
                        mControllerPopupWindow.dismiss();
                    }
                }
                finish();
            } else {
                bExit = true;
                mHandler.sendEmptyMessageDelayed(0, 2000);
                if (isZangWen) {
                    ToastUtil.showShortToast(this, getString(R.string.zaianyicituichu_tw));
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.zaianyicituichu));
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys are handled here and return true, so they do not reach the default
            // handling. The count stays within 0..maxVolume, and the sound bar follows it.
            currentVolume = Math.min(currentVolume + 1, maxVolume);
            if (currentVolume >= 0 && currentVolume <= maxVolume) {
                updateVolume(currentVolume);
                barSound.setProgress(currentVolume);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentVolume = Math.max(currentVolume - 1, 0);
            if (currentVolume >= 0 && currentVolume <= maxVolume) {
                updateVolume(currentVolume);
                barSound.setProgress(currentVolume);
            }
        } else {
            // Every other key goes to the default handling, and its result is returned.
            isRet = super.onKeyDown(keyCode, event);
        }
        return isRet;
    }
}
