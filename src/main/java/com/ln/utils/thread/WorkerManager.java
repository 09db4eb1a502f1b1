/*
 * Runs delayed WorkerTask jobs on up to three daemon threads, all guarded by this object's
 * monitor. scheduleTask queues a Pending with its due time, and starts a thread only when no
 * worker is idle. Each Worker loops through take, runs the task's onStart, run and onFinished,
 * then calls finished. A key stays in runningKeys from take until finished, so tasks sharing a key
 * run one at a time in queue order, while null-key tasks never block each other. Every change to
 * the queue, the keys or the workers calls notifyAll to wake waiting workers.
 */
package com.ln.utils.thread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 工作线程管理：最多MAX_WORKERS个工作线程，按延时执行WorkerTask。
 * 同一个key的任务按提交顺序依次执行，不会同时运行；key为null的任务互不等待。
 */
public class WorkerManager {
    private static final int MAX_WORKERS = 3;

    /** 等待执行的任务 */
    private final LinkedList<Pending> pending = new LinkedList<Pending>();
    /** 正在执行的任务的key */
    private final Set<String> runningKeys = new HashSet<String>();
    private final List<Worker> workers = new ArrayList<Worker>();
    private int busyCount = 0;

    private static class Pending {
        String key;
        WorkerTask task;
        long dueTime;
    }

    public synchronized void scheduleTask(String key, WorkerTask task, long delayTime) {
        Pending p = new Pending();
        p.key = key;
        p.task = task;
        p.dueTime = System.currentTimeMillis() + Math.max(0, delayTime);
        pending.add(p);
        // An idle worker will be woken by the notifyAll below, so a thread is added only when all
        // are busy. With two busy workers a third one starts; with three busy, the task waits in
        // the queue.
        if (getFreeWorkerCount() == 0 && workers.size() < MAX_WORKERS) {
            Worker worker = new Worker();
            workers.add(worker);
            worker.start();
        }
        notifyAll();
    }

    public synchronized int getFreeWorkerCount() {
        return workers.size() - busyCount;
    }

    public synchronized int getBusyWorkerCount() {
        return busyCount;
    }

    /** 取消所有还没开始的任务 */
    public synchronized void stopAllTask() {
        for (Pending p : pending) {
            p.task.cancel();
        }
        pending.clear();
        notifyAll();
    }

    /** 让所有工作线程在当前任务完成后退出 */
    public synchronized void askOutAllWorkers() {
        for (Worker worker : workers) {
            worker.quit = true;
            worker.interrupt();
        }
        workers.clear();
        // Asked-out workers may still be running a task. They are no longer in workers, so
        // finished will not lower the count again for them.
        busyCount = 0;
        notifyAll();
    }

    /** 取出一个已到时间、且同key任务不在执行的任务；没有就等待 */
    private synchronized Pending take(Worker worker) throws InterruptedException {
        while (!worker.quit) {
            long now = System.currentTimeMillis();
            long wait = 0;
            for (Iterator<Pending> it = pending.iterator(); it.hasNext();) {
                Pending p = it.next();
                // Entries whose key is running are skipped before the wait is worked out, so they
                // never shorten the sleep. finished wakes the thread when the key is freed.
                if (p.key != null && runningKeys.contains(p.key)) {
                    continue;
                }
                if (p.dueTime <= now) {
                    it.remove();
                    if (p.key != null) {
                        runningKeys.add(p.key);
                    }
                    busyCount++;
                    return p;
                }
                // wait keeps the shortest time until a not-yet-due entry is due; with entries due
                // in 200 ms and 50 ms it ends at 50. If nothing qualifies it stays 0, and wait(0)
                // sleeps until the next notifyAll.
                if (wait == 0 || p.dueTime - now < wait) {
                    wait = p.dueTime - now;
                }
            }
            wait(wait);
        }
        return null;
    }

    private synchronized void finished(Worker worker, Pending p) {
        if (p.key != null) {
            runningKeys.remove(p.key);
        }
        if (workers.contains(worker)) {
            busyCount--;
        }
        notifyAll();
    }

    private class Worker extends Thread {
        volatile boolean quit = false;

        Worker() {
            super("WorkerManager-worker");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!quit) {
                Pending p;
                try {
                    p = take(this);
                } catch (InterruptedException e) {
                    return;
                }
                if (p == null) {
                    return;
                }
                try {
                    p.task.onStart();
                    p.task.run();
                    p.task.onFinished();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // Called in finally so the key is released and the count lowered even when the
                    // task throws; otherwise later tasks with that key would never run.
                    finished(this, p);
                }
            }
        }
    }
}
