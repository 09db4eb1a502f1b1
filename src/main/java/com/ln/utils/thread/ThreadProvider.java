/*
 * Lazily created singleton front for one WorkerManager. Every scheduleTask overload funnels into
 * the keyed, delayed form, with a null key or zero delay as the defaults, and the worker count
 * queries pass straight through.
 */
package com.ln.utils.thread;

public class ThreadProvider {
    private static ThreadProvider instance = null;
    private WorkerManager workerManager = null;
    private ThreadProvider()
    {
        workerManager = new WorkerManager();
    }
    public static ThreadProvider getInstance(){
        if(instance == null){
            instance = new ThreadProvider();
        }
        return instance;
    }
    public void scheduleTask(WorkerTask task)
    {
        scheduleTask(null, task, 0);
    }
    public void scheduleTask(WorkerTask task, long delayTime)
    {
        scheduleTask(null, task, delayTime);
    }
    public void scheduleTask(String key,WorkerTask task,long delayTime)
    {
        workerManager.scheduleTask(key, task, delayTime);
    }
    public void scheduleTask(String key,WorkerTask task)
    {
        scheduleTask(key, task, 0);
    }
    public int getFreeWorkerCount()
    {
        return workerManager.getFreeWorkerCount();
    }
    public int getBusyWorkerCount()
    {
        return workerManager.getBusyWorkerCount();
    }
    /**
     * Stops the tasks and dismisses the workers first, then clears the singleton so that the next
     * getInstance builds a fresh WorkerManager.
     */
    public void destory()
    {
        workerManager.stopAllTask();
        workerManager.askOutAllWorkers();
        instance = null;
    }
}
