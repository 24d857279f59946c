/*
 * Runs request objects on one shared fixed pool of five threads, created on the first call to get.
 * submit queues a request, and isIdle reports whether any pool thread is busy at that moment.
 * addOnIdle queues a callback behind the requests already submitted.
 */
package de.belrivex.urland.communication;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CommunicationHandler {


    private static CommunicationHandler  instance;

    private ExecutorService threadPoolExecutor;
    /**
     * The pool is sized from this value once, in the constructor, but addOnIdle reads it again on
     * every call. If it changes later, the barrier's party count no longer matches the number of
     * pool threads.
     */
    int corePoolSize = 5;

    private CommunicationHandler() {
        threadPoolExecutor =  Executors.newFixedThreadPool(corePoolSize);
    }

    public static CommunicationHandler get() {
        if (instance == null) {
            instance = new CommunicationHandler();
        }
        return instance;
    }

    public void submit(BaseCommunication comm) {
        threadPoolExecutor.submit(comm);
    }

    public boolean isIdle() {
        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. getActiveCount
        // is approximate, so the answer can already be stale when it is used.
        ThreadPoolExecutor tpe = (ThreadPoolExecutor) threadPoolExecutor;
        return tpe.getActiveCount() == 0;
    }

    /**
     * The runnable is queued behind the work already submitted. It starts only once every pool
     * thread has reached a barrier, so all earlier requests have finished.
     */
    public void addOnIdle(final Runnable runnable) {
        // There is one party per pool thread, and the runnable runs on the thread that arrives
        // last.
        final CyclicBarrier barrier = new CyclicBarrier(corePoolSize, runnable);
        Runnable waiter = new Runnable() {
            @Override
            public void run() {
                try {
                    barrier.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (BrokenBarrierException e) {
                    // another waiter was interrupted or the runnable failed
                }
            }
        };
        // The lock keeps two addOnIdle calls from interleaving their waiters. For example, three
        // waiters of one barrier and two of another would fill all five threads, and neither
        // barrier would trip.
        synchronized (this) {
            for (int i = 0; i < corePoolSize; i++) {
                threadPoolExecutor.submit(waiter);
            }
        }
    }
}
