/*
 * Full-screen activity that plays one configured video in a SplashLoadingView and then finishes
 * itself with RESULT_OK. The skip, completion and error listeners all end in finishVideo, and a
 * missing video path finishes at once, so the caller gets the same result whichever way it ends.
 */
package com.obmetro.okgame.in.task;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import okxx.view.SplashLoadingView;
import sdk.util.AdConfig;
import sdk.util.ResourceUtil;

/**
 * 渠道包的开屏视频页：播放 meta-data OK_VIDEO_PATH 指定的视频，播完、出错或点击“跳过”后关闭，
 * 由 SdkDispatcher.onActivityResult（请求码 1028）继续初始化流程。
 */
public class BOkVideoActivity extends Activity {

    public SplashLoadingView splashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so these calls stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashView = new SplashLoadingView(this);
        splashView.setBackgroundColor(Color.BLACK);
        setContentView(splashView);

        splashView.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishVideo();
            }
        });
        splashView.backgroundView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 视频加载完成后隐藏加载动画
                splashView.spinner.setVisibility(View.GONE);
            }
        });
        splashView.backgroundView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishVideo();
            }
        });
        splashView.backgroundView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true tells the player the error was handled, so its completion
                // listener does not fire as well.
                Log.e("xqx-test", "BOkVideoActivity: video error " + what + ", " + extra);
                finishVideo();
                return true;
            }
        });

        Uri uri = getVideoUri();
        // With no configured path the activity closes at once, still with RESULT_OK.
        if (uri == null) {
            finishVideo();
            return;
        }
        splashView.backgroundView.setVideoURI(uri);
        splashView.backgroundView.start();
    }

    /**
     * OK_VIDEO_PATH is a URI (http://, file://, content://, android.resource://), a file path, or
     * the name of a raw resource of the app.
     */
    public final Uri getVideoUri() {
        String path = AdConfig.getMetaData(this, "OK_VIDEO_PATH");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.contains(":")) {
            return Uri.parse(path);
        }
        // A bare name such as "splash" is looked up as a raw resource; 0 means no such resource.
        int rawId = ResourceUtil.getResourceId(this, "raw", path);
        if (rawId != 0) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + rawId);
        }
        // A path that is neither, e.g. "/sdcard/splash.mp4", is parsed as a URI without a scheme.
        return Uri.parse(path);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback after onPause; on first launch this follows the start call in onCreate.
        splashView.backgroundView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        splashView.backgroundView.pause();
    }

    public final void finishVideo() {
        splashView.backgroundView.stopPlayback();
        // Every exit path sets RESULT_OK, so the result does not tell skip, completion and error
        // apart.
        setResult(RESULT_OK);
        finish();
    }
}
