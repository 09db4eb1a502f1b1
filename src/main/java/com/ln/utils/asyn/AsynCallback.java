/*
 * Splits subclass work in two halves. run() queues doThread() on a background worker through
 * ThreadProvider under the given key. The sendMessage variants post doUI() back through the
 * Handler, so the UI half runs on the thread that owns that handler's Looper.
 */
package com.ln.utils.asyn;

import android.os.Bundle;
import android.os.Handler;

import com.ln.utils.thread.ThreadProvider;
import com.ln.utils.thread.WorkerTask;

/**
 * 异步任务类
 */
public abstract class AsynCallback implements IAsyn {
    /**
     * Result codes passed as the what argument to doUI; which ones are sent is up to the subclass.
     */
    protected static final int ERROR = 0;
    protected static final int SUCCESS = 1;
    protected static final int SUCCESS_ANSWER = 2;
    private String key;
    private Handler handler;

    /**
     * 构造函数
     */
    public AsynCallback(String key, Handler handler) {
        this.key = key;
        this.handler = handler;
    }

    /**
     * 开始调用线程
     */
    public void run() {
        ThreadProvider.getInstance().scheduleTask(key, new WorkerTask() {

            @Override
            public void run() {
                doThread();
            }
        });
    }

    /**
     * Posts a Runnable instead of a Message, so what, obj and bundle reach doUI directly and the
     * Handler's handleMessage plays no part.
     */
    protected void sendMessage(final int what, final Object obj,
                               final Bundle bundle) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                doUI(what, obj, bundle);
            }
        });
    }

    protected void sendMessage(int what) {
        sendMessage(what, null, null);
    }

    protected void sendMessage(int what, Object obj) {
        sendMessage(what, obj, null);
    }
}
