/*
 * Holds the SDK's global setup. init takes a BSYSdkConfig and, in order, sets the run mode, keeps
 * the application context, installs the thread pool, sets the log level and installs a 10 MiB HTTP
 * response cache under the cache directory before HttpInit runs. getContext returns null until
 * init has run.
 */
package com.zenrira.warrior.core;

import android.content.Context;

import app.config.RunModeConfig;
import com.zenrira.warrior.core.http.HttpExecutor;
import com.zenrira.warrior.core.http.HttpInit;
import com.zenrira.warrior.core.thread.ThreadUtils;

import common.Logger;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public class BSYSdk {

    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }
    public static void init(BSYSdkConfig config){
        // 设置运行环境
        RunModeConfig.setMode(RunModeConfig.getMode());

        // 保存上下文
        mContext = config.appContext.getApplicationContext();

        // 设置线程池
        ThreadUtils.setExecutor(config.tpe);

        // debug模式需要开启log
        Logger.level = config.debug ? Logger.LEVEL_DEBUG : Logger.LEVEL_ERROR;

        // 缓存
        HttpExecutor.installCache(
                new File(mContext.getCacheDir(),"BSYhttp"),
                10 * 1024 * 1024);  // cache directory, 10 MiB

        // 初始化 http 配置
        HttpInit.init();
    }



    /**
     * Builder-style options for init: debug defaults to false, and the executor defaults to null,
     * which is passed to ThreadUtils.setExecutor unchanged.
     */
    public static class BSYSdkConfig {
        // 是否开启log输出
        private boolean debug;
        private Context appContext;
        private ThreadPoolExecutor tpe;

        public BSYSdkConfig(Context context){
            this.debug = false;
            this.tpe = null;
            this.appContext = context.getApplicationContext();
        }

        public BSYSdkConfig debug(boolean debug){
            this.debug = debug;
            return this;
        }

        public BSYSdkConfig setThreadPoolExecutor(ThreadPoolExecutor tpe){
            this.tpe = tpe;
            return this;
        }

    }

}
