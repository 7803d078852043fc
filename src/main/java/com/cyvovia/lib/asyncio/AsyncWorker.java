/*
 * Owns one LooperThread and posts each Runnable to its handler, so AsyncIo's work leaves the
 * caller's thread.
 */
package com.cyvovia.lib.asyncio;

/**
 * Runs AsyncIo's operations one after another on a single LooperThread.
 */
class AsyncWorker {

    private final LooperThread thread;

    private AsyncWorker(LooperThread thread) {
        this.thread = thread;
    }

    /**
     * Starts the thread and returns once its handler is set, since posting is only possible after
     * that.
     */
    static AsyncWorker create() {
        LooperThread thread = new LooperThread();
        thread.start();
        // Spins, yielding the CPU, until the started thread's handler is non-null, because execute
        // posts through it.
        while (thread.handler == null) {
            Thread.yield();
        }
        return new AsyncWorker(thread);
    }

    void execute(Runnable runnable) {
        thread.handler.post(runnable);
    }
}
