// Stand-in for Play Core 1.x's Task (com.google.android.play.core.tasks, not served here): a task
// that is complete from the start; a listener added to it runs at once.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    private final ResultT result;
    private final boolean successful;

    /** A completed task; the Play Core stand-ins subclass it for their answers. */
    protected Task(ResultT result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Returns the result even for a failed task, whereas the library's getResult throws.
     */
    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
