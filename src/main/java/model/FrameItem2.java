package model;

/**
 * One entry of an editor's frame panel: its drawable and its lock state (1 locked, 0 unlocked).
 */
public class FrameItem2 {
    private final int drawableId;
    private final int lockState;

    public FrameItem2(int drawableId, int lockState) {
        this.drawableId = drawableId;
        this.lockState = lockState;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getLockState() {
        return lockState;
    }
}
