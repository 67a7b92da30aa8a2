package com.galberio.SNMP;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Public class RequestHandler
 * The class which create the thread of RequestWorker
 *
 */
public class RequestHandler {

    /**
     * To active the DEBUG mode
     */
    static boolean debug_Active = false;

    /**
     * The connection that use
     */
    SessionUNI connection;

    /**
     * The peer to reach
     */
    Peer peer;

    /**
     * To execute a thread
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);



    /**
     * The constructor of RequestHandler class
     * @param SessionUNI connection
     * @param peer
     */
    public RequestHandler(SessionUNI connection, Peer peer) {
        if (debug_Active) System.out.println("COLLEGATO A: "+peer.address);
        this.peer = peer;
        this.connection = connection;
    }

    /**
     * Queues a request to be executed by a RequestWorker
     * @param Snmpmessage requestMsg
     */
    public void addRequest(SnmpMessage requestMsg) {
        if (debug_Active) System.out.println("AGGIUNTA RICHIESTA!");
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        
        executor.execute(new RequestWorker(connection, requestMsg, peer, (ThreadPoolExecutor)executor));
    }

    /**
     * Queues a request and waits up to the default timeout for the executor to terminate
     * @param Snmpmessage requestMsg
     */
    public void addRequestAndWaitResponse(SnmpMessage requestMsg) {
        if (debug_Active) System.out.println("AGGIUNTA RICHIESTA!");
        if (debug_Active) System.out.println("addRequestAndWaitResponse(): entrata nella funzione");
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        if (debug_Active) System.out.println("addRequestAndWaitResponse(): ora si esegue");
        executor.execute(new RequestWorker(connection, requestMsg, peer, (ThreadPoolExecutor)executor));
        if (debug_Active) System.out.println("addRequestAndWaitResponse(): esecuzione");
        if (debug_Active) System.out.println("addRequestAndWaitResponse(): attesa del termine");
        try {
            executor.awaitTermination(peer.DEFAULT_TIMEOUT[0], TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (debug_Active) System.out.println("addRequestAndWaitResponse(): Fine");
    }

    /**
     * To kill the thread
     */
    public void distruggi(){
        if (debug_Active) System.out.println("DESTROY!!!");
        executor.shutdownNow();
    }

}
