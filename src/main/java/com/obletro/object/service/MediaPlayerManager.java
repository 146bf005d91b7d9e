/*
 * Holds the action strings and integer codes shared by the receivers and the player service, and
 * wraps a bound MediaPlayerService for a caller. startAndBindService starts the service and then
 * binds to it. The connection callback stores the service reference and then notifies the optional
 * listener. Until that happens, and after a disconnect, every forwarding method does nothing and
 * every getter returns a default: null, 0 or -1. The listener should be set before binding to
 * receive the first callback, and unbindService releases the binding when the caller is done.
 */
package com.obletro.object.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obletro.object.model.MusicModle;

public class MediaPlayerManager {
    /**
     * Used for both startService and bindService, always paired with setPackage so the intent
     * resolves only within this app.
     */
    public static final String SERVICE_ACTION = "com.obletro.object.service.meidaplayer";// 播放管理
    public static final String BROADCASTRECEVIER_ACTON = "com.obletro.object.player.brocast";// 通知广播
    public static final String STOP_BROADCASTRECEVIER_ACTON = "com.obletro.object.stop.player.brocast";// 停止广播


    /** Service Play Flag */
    public static final int FLAG_CHANGED = 0;
    /**
     * FLAG_ values travel as the "flag" extra of a start intent; for example, PhoneStateReceiver
     * sends 1 and AutoShutdownRecevier sends 5.
     */
    public static final int FLAG_PREPARE = 1;// 关于前台电话与后台交接
    public static final int FLAG_INIT = 2;
    public static final int FLAG_LIST = 3;
    public static final int FLAG_BUFFERING = 4;// 缓冲
    public static final int FLAG_LISTREPLSE = 5;// 重置
    public static final int FLAG_PLAYORSTOP = 6;// 播放/暂停/停止

    /**
     * Returned by getPlayerState, which yields -1 instead when no service is connected, so -1 is
     * not confused with STATE_NULL (0).
     */
    public static final int STATE_NULL = 0;// 播放错误
    public static final int STATE_BUFFER = 1;// 缓冲中
    public static final int STATE_PAUSE = 2;// 暂停
    public static final int STATE_PLAYER = 3;// 播放中
    public static final int STATE_PREPARE = 4;// 准备
    public static final int STATE_OVER = 5;// 播放完成
    public static final int STATE_STOP = 6;// 停止播放

    /**
     * Accepted by setPlayerMode and returned by getPlayerMode, which gives -1 while disconnected.
     */
    public static final int MODE_CIRCLELIST = 0;// 列表循环
    public static final int MODE_RANDOM = 1;// 随机播放
    public static final int MODE_CIRCLEONE = 2;// 单曲循环
    public static final int MODE_SEQUENCE = 3;// 顺序播放

    /** Service Play Flag */
    public static final int SERVICE_RESET_PLAYLIST = 0;// 重最更播放列表
    /**
     * SERVICE_ codes reuse the same integers as the FLAG_ and STATE_ groups, so a value only has
     * meaning within the group it was taken from.
     */
    public static final int SERVICE_MUSIC_PAUSE = 1;// 暂停播放
    public static final int SERVICE_MUSIC_PLAYERORPAUSE = 2;// 播放/暂停
    public static final int SERVICE_MUSIC_PREV = 3;// 上一曲
    public static final int SERVICE_MUSIC_NEXT = 4;// 下一曲
    public static final int SERVICE_MUSIC_STOP = 5;// 停止播放
    public static final int SERVICE_MUSIC_INIT = 6;// 播放初始化

    private ServiceConnectionListener mConnectionListener;
    private ContextWrapper mContextWrapper;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every forwarding method
     * checks it.
     */
    private MediaPlayerService mMediaPlayerService;
    /**
     * True from the first successful bind until unbindService, independent of whether the service
     * is currently connected.
     */
    private boolean mIsBound;


    public MediaPlayerManager(ContextWrapper cw){
        this.mContextWrapper = cw;
    }


    public void setConnectionListener(ServiceConnectionListener listener){
        this.mConnectionListener = listener;
    }


    /**
     * 初始化当前页 播放的歌曲信息
     */
    public void initPlayerMain_SongInfo(){
        if(mMediaPlayerService != null){
            mMediaPlayerService.initPlayerMain_SongInfo();
        }
    }

    /**
     * 开始并且绑定服务
     */
    public void startAndBindService(){
        Intent serviceInt = new Intent(SERVICE_ACTION);
        serviceInt.setPackage(mContextWrapper.getPackageName());
        // Starting the service before binding keeps it alive after the binding is released,
        // because a started service runs until it is stopped.
        mContextWrapper.startService(serviceInt);
        // OR-ing with the old value keeps the flag set if an earlier bind succeeded. For example,
        // first call true, second call false: the flag stays true, so unbindService still unbinds.
        mIsBound = mContextWrapper.bindService(serviceInt,mServiceConnection, Context.BIND_AUTO_CREATE) || mIsBound;
    }

    /**
     * 停止服务
     */
    public void stop(){
        if(mMediaPlayerService != null){
            // Only forwards the stop to the service; the binding stays in place until
            // unbindService is called.
            mMediaPlayerService.stop();
        }
    }

    /**
     * 解绑定服务
     */
    public void unbindService(){
        // Unbinds whenever a bind is outstanding, even before onServiceConnected or after
        // onServiceDisconnected has cleared the reference.
        if(mIsBound){
            mContextWrapper.unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Assumes the binder is a MediaPlayerBinder; the reference is stored before the
            // listener runs, so the listener can already call this manager's methods.
            mMediaPlayerService = ((MediaPlayerService.MediaPlayerBinder)service).getService();
            if(null != mConnectionListener){
                mConnectionListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Leaves mIsBound set, so unbindService is still required after a disconnect.
            mMediaPlayerService = null;
            if(null != mConnectionListener){
                mConnectionListener.onServiceDisconnected();
            }
        }
    };

    public void setPlayerMode(int playerMode){
        if(mMediaPlayerService != null){
            mMediaPlayerService.setPlayerMode(playerMode);
        }
    }

    public MusicModle getSong(){
        // Returns null while disconnected, so callers must handle a missing song.
        return mMediaPlayerService != null ? mMediaPlayerService.getSong() : null;
    }

    public int getPercent(){
        return mMediaPlayerService != null ? mMediaPlayerService.getPercent() : 0;
    }

    public int getPlayerState(){
        return mMediaPlayerService != null ? mMediaPlayerService.getPlayerState() : -1;
    }

    public void seekTo(int value){
        if(mMediaPlayerService != null){
            mMediaPlayerService.seekTo(value);
        }
    }

    public int getPlayerProgress(){
        // Like getPlayerDuration, returns -1 while disconnected, which callers can tell apart from
        // a real position of zero.
        return mMediaPlayerService != null ? mMediaPlayerService.getPlayerProgress() : -1;
    }

    public int getPlayerDuration(){
        return mMediaPlayerService != null ? mMediaPlayerService.getPlayerDuration() : -1;
    }


    public void nextPlayer(){
        if(mMediaPlayerService != null){
            mMediaPlayerService.nextPlayer();
        }
    }

    public void previousPlayer(){
        if(mMediaPlayerService != null){
            mMediaPlayerService.previousPlayer();
        }
    }

    public void pauseOrPlayer(){
        if(mMediaPlayerService != null){
            mMediaPlayerService.pauseOrPlayer();
        }
    }

    public void player(MusicModle item){
        if(mMediaPlayerService != null){
            mMediaPlayerService.player(item);
        }
    }

    /**
     * 重新加载播放列表
     */
    public void resetPlayerList(){
        if(mMediaPlayerService != null){
            mMediaPlayerService.resetPlayerList();
        }
    }

    /**
     * 获取播放模式
     * @return
     */
    public int getPlayerMode(){
        return mMediaPlayerService != null ? mMediaPlayerService.getPlayerMode() : -1;
    }

    public void randomPlayer(int number,String songType){
        if(mMediaPlayerService != null){
            mMediaPlayerService.randomPlayer(number,songType);
        }
    }

    /**
     * 删除播放歌曲
     * @param item
     */
    public void delete(MusicModle item){
        if(mMediaPlayerService != null){
            mMediaPlayerService.delete(item);
        }
    }

    /**
     * Both callbacks are invoked by mServiceConnection on the main thread, after the service
     * reference has been set or cleared.
     */
    public interface ServiceConnectionListener{
        void onServiceConnected();
        void onServiceDisconnected();
    }
}
