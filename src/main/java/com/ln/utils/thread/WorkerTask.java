package com.ln.utils.thread;

import java.util.TimerTask;

/**
 * 工作任务的类型
 */
public abstract class WorkerTask extends TimerTask implements Runnable{
    /**
     * 任务开始
     */
    public void onStart()
    {
        //对方法start进行重写
    }

    /**
     * 任务完成
     */
    public void onFinished()
    {
        //对方法finished进行重写
    }
}
