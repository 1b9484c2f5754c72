package core;

/**
 * How far a request got on its way to the install service: 1 = accepted by the manager,
 * 2 = about to be sent to the service.
 */
public final class InstallProgress {
    private int stage;

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }
}
