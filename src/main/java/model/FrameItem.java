package model;

/**
 * One grid entry: its drawable, its layout type (0 landscape, 1 square, 2 portrait) and its lock
 * state (1 locked, 0 unlocked).
 */
public class FrameItem {
    private final int imageResId;
    private final int layoutType;
    private final int lockState;

    public FrameItem(int imageResId, int layoutType, int lockState) {
        this.imageResId = imageResId;
        this.layoutType = layoutType;
        this.lockState = lockState;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getLockState() {
        return lockState;
    }
}
