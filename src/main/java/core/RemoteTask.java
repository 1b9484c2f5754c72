package core;

import tasks.TaskSource;

/**
 * One call to the install service, run on the service connection's executor. An exception thrown
 * while it runs fails its task.
 */
public abstract class RemoteTask implements Runnable {
    private final TaskSource taskSource;

    protected RemoteTask(TaskSource taskSource) {
        this.taskSource = taskSource;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            taskSource.fail(e);
        }
    }
}
