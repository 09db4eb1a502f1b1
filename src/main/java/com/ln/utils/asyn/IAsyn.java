package com.ln.utils.asyn;

import android.os.Bundle;

/**
 * 异步
 */
public interface IAsyn {
    /**
     * 线程运行
     */
    public void doThread();

    /**
     * ui显示
     */
    public void doUI(int what, Object obj, Bundle bundle);
}
