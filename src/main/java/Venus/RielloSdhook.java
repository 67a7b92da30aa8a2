/*
 * A thread that, when run, calls exit on the agent given to its constructor.
 */
package Venus;

class RielloSdhook extends Thread {
    UPSAgent agent;

    RielloSdhook(UPSAgent agent) {
        this.agent=agent;
    }

    public void run() {
        agent.exit();
    }
}
