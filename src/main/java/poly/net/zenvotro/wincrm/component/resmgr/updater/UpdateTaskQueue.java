/*
 * Thread-safe FIFO over ConcurrentLinkedQueue. getTask peeks without removing, so a task stays at
 * the head until removeTask is called after it succeeds.
 */
package poly.net.zenvotro.wincrm.component.resmgr.updater;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UpdateTaskQueue {
    private ConcurrentLinkedQueue<UpdateTask> mTaskQueue = new ConcurrentLinkedQueue<UpdateTask>();

    public void AddTask(UpdateTask task) {
        mTaskQueue.add(task);
    }

    public void removeTask(UpdateTask task) {
        mTaskQueue.remove(task);
    }

    public UpdateTask getTask() {
        return mTaskQueue.peek();
    }

    public boolean isEmpty() {
        return mTaskQueue.isEmpty();
    }

    public void clear() {
        mTaskQueue.clear();
    }
}
