package game;

final class LoadingThread extends Thread {

    /**
     * Runs loading steps until the progress reaches 100; any exception stops loading early.
     */
    public final void run() {
        try {
            while (GameCanvas.getLoadProgress() < 100) {
                GameCanvas.loadStep();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
