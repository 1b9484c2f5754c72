package tasks;

import com.google.android.gms.tasks.Task;

public final class TaskResults {
    private TaskResults() {
    }

    /**
     * A task that has already completed with the given result.
     */
    public static Task completed(Object result) {
        TaskSource source = new TaskSource();
        source.complete(result);
        return source.getTask();
    }
}
