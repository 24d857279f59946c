package de.belrivex.urland.communication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Lazily created singleton that runs every request on one shared fixed pool of five threads. get
 * is not synchronized.
 */
public class CommunicationHandler {


    private static CommunicationHandler  instance;

    private ExecutorService threadPoolExecutor;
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

    /**
     * This is true only when no task is running. Queued tasks that have not started yet are not
     * counted.
     */
    public boolean isIdle() {
        ThreadPoolExecutor tpe = (ThreadPoolExecutor) threadPoolExecutor;
        return tpe.getActiveCount() == 0;
    }

    /**
     * The runnable is only queued behind the work already submitted. With five threads it may
     * start before earlier requests finish.
     */
    public void addOnIdle(Runnable runnable) {
        threadPoolExecutor.submit(runnable);
    }
}
