/*
 * Plays a media file through a Vitamio VideoView and lays a full-screen PopupWindow over it with
 * volume, brightness, play/pause and full/half-screen controls. initViews registers the player
 * callbacks and builds the popup, setData then loads the path, and onPrepared and onInfo start,
 * pause and resume playback as preparation and buffering events arrive. The popup is never
 * dismissed to hide it: showController and hideController resize it between the screen size and
 * zero, and isControllerShow plus the handler's message 8 coordinate delayed hides. A fragment
 * gets no touch callback of its own, so gestures reach the detector only when a caller passes them
 * to onTouchEvent, and full/half-screen requests leave the fragment as a broadcast.
 */
package com.obletro.object.ui.fragment.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantenia.app.R;
import com.obletro.object.base.BaseFragment;
import com.obletro.object.util.LogUtils;
import com.obletro.object.widget.CustomGestureDetector;
import com.obletro.object.widget.TipDialog;
import com.obletro.object.widget.verticalseekbar.VerticalSeekBar;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * Plays a video and shows a popup controller with volume, play/pause and
 * full-screen controls.
 */
public class VideoPlayerFragment extends BaseFragment implements View.OnClickListener,
                MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

    private final String TAG = "TvPlayer";
    /**
     * Fallback path used by setData when there are no arguments or no usable "PATH" entry.
     */
    private String mTvPath = "/mnt/sdcard/Movies/huoying.mp4";
    private VideoView mVideoView = null;

    private LinearLayout layoutBright, layoutSound;

    private VerticalSeekBar barBright, barSound;

    private TextView tvEndTime, tvCurrTime;

    private SeekBar barPlay;

    private ImageButton btnPlayPause, btnFullHalf;

    private TextView tvVideoName;

    private View mLoadingView;

    Intent mIntent;

    private RelativeLayout layoutVideoView;

    private final String ACTION_NAME = "VIDEO_PLAYER";

    private PopupWindow mControllerPopupWindow;

    /**
     * Filled with the display's pixel size by getScreenSize, and used by the idle handler and
     * showController so the expanded controller covers the whole screen.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private View mControlView = null;
    /**
     * Starts true, is set false by showController and true by hideController; a tap expands the
     * controller when it is true and schedules a hide when it is false.
     */
    private boolean isControllerShow = true;

    private AudioManager mAudioManager;
    private float mBrightness = -1f; // 亮度
    private int maxVolume = 0; // 最大音量
    private int currentVolume = 0; // 当前音量
    private boolean isSilent = false; // 是否静音

    private GestureDetector mGestureDetector = null;
    private CustomGestureDetector customGestureDetector = null;


    public VideoPlayerFragment() {
    }

    /**
     * The path is stored with putSerializable and read back with getString, which both deal in a
     * plain String value; keeping it in the arguments lets setData find it again when the fragment
     * is recreated.
     */
    public static VideoPlayerFragment newInstance(String path) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle bundle  = new Bundle();
        bundle.putSerializable("PATH",path);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected int getContentVew() {
		return R.layout.fragment_video_player;
	}

	/**
	 * The listeners are set before setData assigns a path, so the first onPrepared from playVideo
	 * reaches this fragment.
	 */
	protected void initViews(View v) {
        mVideoView = (VideoView) v.findViewById(R.id.surface_view);
        mLoadingView = v.findViewById(R.id.video_loading);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        initControllerView();
    }


    @Override
    protected void setData() {
        // getString with a default returns mTvPath when the key is missing or holds null.
        playVideo(getArguments() != null ? getArguments().getString("PATH", mTvPath) : mTvPath);
    }

    @Override
    protected void onSuccess(int requestCode, String response) {

    }

    @Override
    protected void onFailure(int requestCode, String errorMsg) {

    }


    /**
     * 播放本地视频
     */
    private void playVideo(String path) {
        // Nothing starts playback here; it begins when onPrepared calls startPlayer.
        mVideoView.setVideoPath(path);
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
        mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        mVideoView.requestFocus();
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses and shows the loading view, buffering end resumes and hides it,
        // and a download-rate event is only logged.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            if (isPlaying()) {
                LogUtils.d(TAG, "isPlaying=" + isPlaying());
                stopPlayer();
            }
            mLoadingView.setVisibility(View.VISIBLE);
            break;
        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
            LogUtils.e(TAG, "download rate:" + extra);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            startPlayer();
            mLoadingView.setVisibility(View.GONE);
            break;
        }
        // Returning true reports every info event as handled, including codes no case matches.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true reports the error as handled, and the only reaction is the tip dialog.
        errorsInformationDialog();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Speed is reset to normal and playback starts at once, without waiting for the user to
        // press play.
        mp.setPlaybackSpeed(1.0f);
        startPlayer();
    }


    /**
     * Both helpers do nothing while mVideoView is null, and isPlaying then reports false.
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
        }
    }

    private boolean isPlaying() {
        return mVideoView == null ? false : mVideoView.isPlaying();
    }

    /**
     * initView
     */
    private void initControllerView() {

        // 获取自定义PopupWindow的View，并实例化该PopupWindow
        mControlView = getActivity().getLayoutInflater().inflate(R.layout.video_media_controller_view, null);
        // A PopupWindow built from only a content view has a size of 0 by 0, so it stays invisible
        // until update gives it the screen size.
        mControllerPopupWindow = new PopupWindow(mControlView);

        // Get the screen's width and height
        getScreenSize();

        // show the controller once the message queue is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (mControllerPopupWindow != null && mVideoView.isShown()) {
                    mControllerPopupWindow.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
                    // showAtLocation anchors the popup at the bottom, then update moves it to the
                    // origin and stretches it to the full screen.
                    mControllerPopupWindow.update(0, 0, mVideoWidth, mVideoHeight);
                    LogUtils.d(TAG, "The worker thread id = " + Thread.currentThread().getId() + "\n");
                }
                return false;
            }
        });

        // 视频名称
        tvVideoName = (TextView) mControlView.findViewById(R.id.tv_video_media_name);

        // 屏幕亮度
        layoutBright = (LinearLayout) mControlView.findViewById(R.id.layout_video_media_bright);
        barBright = (VerticalSeekBar) mControlView.findViewById(R.id.bar_video_media_bright);

        barBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // 声音(SeekBar)
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // get the max volume
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // get current volume
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        layoutSound = (LinearLayout) mControlView.findViewById(R.id.layout_video_media_sound);
        barSound = (VerticalSeekBar) mControlView.findViewById(R.id.bar_video_media_sound);
        // init the sound
        updateVolume(currentVolume);
        // The maximum is set before the progress so the progress is clamped against the stream's
        // range, not the bar's default.
        barSound.setMax(maxVolume);
        barSound.setProgress(currentVolume);

        barSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar schedules a hide after 800 ms, while pressing it drops any
                // pending hide, so the controller stays up during a drag.
                hideControllerDelay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelDelayHide();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // VerticalSeekBar moves itself through setProgress(), so drags arrive with fromUser
                // false; the setup setProgress() above runs before this listener is set.
                if (!fromUser) {
                    Integer tempVolume = seekBar.getProgress();
                    // Keeps updateVolume within 0 to maxVolume.
                    if(tempVolume >= 0 && tempVolume <= maxVolume) {
                        updateVolume(tempVolume);
                    }
                }
            }
        });

        btnPlayPause = (ImageButton) mControlView.findViewById(R.id.btn_media_play_pause);
        btnPlayPause.setOnClickListener(this);

        btnFullHalf = (ImageButton) mControlView.findViewById(R.id.btn_media_full_half);
        btnFullHalf.setOnClickListener(this);

        // Gesture detection
        customGestureDetector = new CustomGestureDetector(this.getActivity()) {

            @Override
            public boolean onSinglePress(MotionEvent e) {

                // A pending hide is removed before expanding so it cannot collapse the controller
                // just after it appears; otherwise the same message 8 schedules a hide 800 ms
                // later, which cancelDelayHide can still remove.
                if (isControllerShow) {
                    cancelDelayHide();
                    showController();
                } else {
                    mHandler.sendEmptyMessageDelayed(8, 800);
                }

                return true;
            }

            @Override
            public boolean onDoublePress(MotionEvent e) {
                // A double press acts exactly like a single press.
                if (isControllerShow) {
                    cancelDelayHide();
                    showController();
                } else {
                    mHandler.sendEmptyMessageDelayed(8, 800);
                }
                return true;
            }

            @Override
            public void onMyLongPress(MotionEvent e) {

            }

            @Override
            public boolean onMyScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onMyFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };
        mGestureDetector = new GestureDetector(this.getActivity(), customGestureDetector);
    }

    @Override
    public void onClick(View v) {
        // The icon shows the action the next click will take: the play image after pausing, the
        // pause image after starting.
        if (v.getId() == R.id.btn_media_play_pause) {
            if (isPlaying()) {
                stopPlayer();
                btnPlayPause.setImageResource(R.drawable.btn_video_media_play_selector);
            } else {
                startPlayer();
                btnPlayPause.setImageResource(R.drawable.btn_video_media_pause_selector);
            }
        } else if (v.getId() == R.id.btn_media_full_half) {
            // This fragment does not change its own size; it broadcasts action "VIDEO_PLAYER" with
            // ACTION_CMD 1 to whatever receiver listens for it.
            mIntent = new Intent(ACTION_NAME);
            mIntent.putExtra("ACTION_CMD", 1);
            this.getActivity().sendBroadcast(mIntent);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.v(TAG, " onTouchEvent(MotionEvent event)");
        // Events the gesture detector does not consume, such as scrolls and flings, which return
        // false here, fall through to the activity's onTouchEvent.
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            result = super.getActivity().onTouchEvent(event);
        }
        return result;
    }


    /**
     * Read once during setup; nothing in this class refreshes the size later.
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mVideoWidth = dm.widthPixels;
        mVideoHeight = dm.heightPixels;
    }

    /**
     * update the volume
     */
    private void updateVolume(int index) {
        // Silent mode writes 0 yet still records the requested index in currentVolume; while
        // isControllerShow is false, the index is written a second time with
        // FLAG_REMOVE_SOUND_AND_VIBRATE.
        if (mAudioManager != null) {
            if (isSilent) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                if(!isControllerShow){
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            currentVolume = index;
        }
    }


    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the fragment,
     * so hideController runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 8 hides the controller; hideControllerDelay() posts it and cancelDelayHide()
            // removes it.
            case 8:
                hideController();
                LogUtils.d(TAG, "The handler thread id = " + Thread.currentThread().getId() + "\n");
                break;

            // Message 0 re-posts itself every 1000 ms; nothing posts it now that the delayed hide
            // uses message 8.
            case 0:
                sendEmptyMessageDelayed(0, 1000);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * hide the controller
     */
    private void hideControllerDelay() {
        // isShowing stays true after hideController, because hiding only shrinks the popup, so a
        // hide can be scheduled at any time after the first show.
        if (mControllerPopupWindow.isShowing()) {
            mHandler.sendEmptyMessageDelayed(8, 800);
        }
    }

    private void hideController() {
        if (mControllerPopupWindow.isShowing()) {
            // The popup is collapsed to zero size instead of dismissed, so it stays attached and
            // showController can expand it again with update alone.
            mControllerPopupWindow.update(0, 0, 0, 0);
            isControllerShow = true;
        }
    }

    /**
     * cancel the delayed message
     */
    private void cancelDelayHide() {
        mHandler.removeMessages(8);
    }

    /**
     * show the controller
     */
    private void showController() {
        // update has no effect until the idle handler has shown the popup, so an early tap only
        // flips the flag.
        mControllerPopupWindow.update(0, 0, mVideoWidth, mVideoHeight);
        isControllerShow = false;
    }

    @Override
    public void onDestroyView() {
        // The pending hide is removed first so message 8 cannot reach hideController after
        // teardown, and the popup is dismissed because it is a separate window that would
        // otherwise outlive the view.
        cancelDelayHide();
        if (mControllerPopupWindow != null && mControllerPopupWindow.isShowing()) {
            mControllerPopupWindow.dismiss();
        }
        super.onDestroyView();
    }



    /**
     * 播放出错
     */
    private void errorsInformationDialog() {
        // The anonymous TipDialog supplies the message and an OK action that only dismisses it;
        // nothing here retries playback.
        new TipDialog(getActivity()) {

            @Override
            public CharSequence setTipMsg() {
                return "对不起，您播放的视频出错";
            }

            @Override
            public void onClickBtnOk(AlertDialog dialog) {
                dialog.dismiss();
            }
        }.showDialog();
    }

}
