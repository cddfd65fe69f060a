/*
 * One consumer thread takes tasks from a blocking deque, and a sentinel task ends it.
 */
package com.ixletor.vstb.impl.location;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A named thread that runs queued tasks one after another, in the order they came.
 */
public class RequestWorker extends Thread {

    /**
     * Matched by identity, so no submitted task, not even another empty Runnable, can stop the
     * thread.
     */
    private static final Runnable QUIT = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();

    public RequestWorker(String name) {
        super(name);
        // Daemon, so a worker left waiting does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // Interrupting the thread while it waits ends it, leaving queued tasks unrun.
                return;
            }
            if (task == QUIT) {
                return;
            }
            task.run();
        }
    }

    /**
     * submit, add and enqueue all put the task at the tail.
     */
    public void submit(Runnable task) {
        queue.add(task);
    }

    public void add(Runnable task) {
        queue.add(task);
    }

    public void enqueue(Runnable task) {
        queue.add(task);
    }

    /**
     * Takes a task that has not started yet out of the queue.
     */
    public void remove(Runnable task) {
        // Matches by equals; a task already taken or running is not affected.
        queue.remove(task);
    }

    /**
     * Stops the thread once the queued tasks have run.
     */
    public void quit() {
        // Queued at the tail, so tasks submitted before quit still run and ones submitted after it
        // do not.
        queue.add(QUIT);
    }

    /**
     * Stops the thread after the running task, dropping the queued ones.
     */
    public void shutdown() {
        queue.clear();
        // The sentinel goes to the head so it is the next thing taken.
        queue.addFirst(QUIT);
    }
}
