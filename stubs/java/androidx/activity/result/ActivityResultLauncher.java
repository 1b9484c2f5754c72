/* Stand-in for androidx's ActivityResultLauncher: launch(input) launches the registered contract. */
package androidx.activity.result;

public class ActivityResultLauncher {

    public interface Launch {
        void launch(PickVisualMediaRequest request);
    }

    private final Launch launch;

    public ActivityResultLauncher(Launch launch) {
        this.launch = launch;
    }

    public void launch(PickVisualMediaRequest request) {
        launch.launch(request);
    }
}
