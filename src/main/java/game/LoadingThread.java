package game;

final class LoadingThread extends Thread {

    /**
     * Steps frames until the counter reaches 100; any exception stops loading early.
     */
    public final void run() {
        try {
            while (GameCanvas.getFrame() < 100) {
                GameCanvas.updateFrame();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
