/* Stand-in for androidx.activity.result.ActivityResultCallback (an AAR, not on Maven's class path). */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
