/*
 * Each start replaces the worker thread. stop only clears the field, and after each one-second
 * sleep the loop exits once it is no longer the current worker. start resets ticks to zero and
 * tick raises it.
 */
package com.elvaren.aimera.camera.util;

import android.os.Handler;

/**
 * Posts task to handler once per second on a background thread until stopped.
 */
public class PeriodicTask implements Runnable {
    volatile int ticks;

    private Handler handler;
    private Thread thread;
    private Runnable task;

    public PeriodicTask(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    public void start() {
        synchronized (this) {
            stop();
            ticks = 0;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        synchronized (this) {
            thread = null;
        }
    }

    public void tick() {
        ++ticks;
    }

    public void run() {
        try {
            while (true) {
                // Because it sleeps before posting, the first post comes a second after start, and
                // the check after waking stops a replaced thread from posting again.
                Thread.sleep(1000);

                synchronized (this) {
                    if (thread == null || thread != Thread.currentThread()) break;
                }

                handler.post(task);
            }
        } catch (InterruptedException exception) {
        }
    }
}
