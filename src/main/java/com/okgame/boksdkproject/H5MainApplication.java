package com.okgame.boksdkproject;

import android.app.Application;

/**
 * 宿主工程的 Application 基类，BOkApplication 继承自它
 */
public class H5MainApplication extends Application {
}
