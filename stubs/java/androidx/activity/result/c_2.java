/* Stand-in for androidx's ActivityResultLauncher: a(input) launches the registered contract. */
package androidx.activity.result;

public class c_2 {

    public interface Launch {
        void launch(f_2 request);
    }

    private final Launch launch;

    public c_2(Launch launch) {
        this.launch = launch;
    }

    public void a(f_2 request) {
        launch.launch(request);
    }
}
