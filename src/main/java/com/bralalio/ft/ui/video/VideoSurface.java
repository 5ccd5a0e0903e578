/*
 * A SurfaceView that owns one MediaPlayer and plays a video path on itself, acting as both the
 * surface callback and the handler for every player event it registers. Each constructor builds
 * and wires the player. surfaceCreated attaches the surface as the display. loadDataSource sets
 * the source and prepares it in the background. onPrepared shrinks the view to fit the video, then
 * starts playback. onMeasure stores the size that onPrepared later fits the video into, and
 * detaching from the window releases the player.
 */
package com.bralalio.ft.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.IOException;

/**
 * 视频控件
 */
public class VideoSurface extends SurfaceView implements
        SurfaceHolder.Callback, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Set from the spec sizes on each onMeasure and read in onPrepared as the box the video has to
     * fit inside.
     */
    private int mWidth;
    private int mHeight;
    private Context mContext;
    /**
     * Each VideoSurface has its own player, released when that view leaves its window.
     */
    private MediaPlayer player;

    /**
     * Returns this view's own player, so calls on it drive this view's playback; once the view is
     * detached the player has been released.
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    public VideoSurface(Context context) {
        super(context);
        initView();
        mContext = context;
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        mContext = context;
    }

    public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        mContext = context;
    }

    /**
     * Runs in every constructor, registering the surface callback before the surface exists so
     * surfaceCreated can hand it to the player.
     */
    private void initView() {
        getHolder().addCallback(this);
        player = new MediaPlayer();
        // 以下几个监听需要我们自己去设置
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    /**
     * 设置视频播放源
     * @param path 视频路径
     */
    public void loadDataSource(String path) {
        // 设置播放的路径
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            // A source that can't be opened leaves the player idle, where prepareAsync would throw.
            return;
        }
        // Returns at once; playback starts later in onPrepared, so callers need not call start
        // themselves.
        player.prepareAsync();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a display the player has no surface to draw frames on.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec size whatever its mode, so the view claims all the space its parent
        // offers.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Only two error codes are logged; returning false reports the error as unhandled, which makes
     * the player call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e("VideoSurface->", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e("VideoSurface->", "MEDIA_ERROR_UNKNOWN");
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("VideoSurface->", "onPrepared");
        Log.e("VideoSurface->", "" + mp.getDuration());
        // 视频文件的原始宽高
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // Scales by the larger ratio so both sides fit and the aspect ratio holds, e.g. view
        // 800x600, video 1600x900: ratios 2.0 and 1.5, max 2.0, giving 800x450.
        if (videoWidth > mWidth || videoHeight > mHeight) {
            float heightRatio = (float) videoHeight / mHeight;
            float widthRatio = (float) videoWidth / mWidth;
            float suitableRatio = Math.max(widthRatio, heightRatio);
            videoHeight = (int) Math.ceil(videoHeight / suitableRatio);
            videoWidth = (int) Math.ceil(videoWidth / suitableRatio);

            // Replaces the view's existing layout params with fresh ones that carry only the new
            // width and height.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(videoWidth, videoHeight);
            // 设置控件的显示大小
            setLayoutParams(linearParams);
        }

        // Runs whether or not the view was resized; a video that already fits keeps the measured
        // size.
        player.start();

    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.e("VideoSurface->", "onSeekComplete called");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.e("VideoSurface->", "onVideoSizeChanged called");
    }

    /**
     * 从窗口移除时释放播放器资源
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }
}
