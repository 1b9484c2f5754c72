package tasks;

import com.google.android.gms.tasks.Task;

/**
 * The producer side of a Task: completes or fails it once.
 */
public class TaskSource {
    private final Task task = new Task();

    public Task getTask() {
        return task;
    }

    public boolean complete(Object result) {
        return task.setResult(result);
    }

    public boolean fail(Exception e) {
        return task.setException(e);
    }
}
