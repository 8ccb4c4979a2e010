package viewcompat;

/**
 * Marks the owner that AnimationUpdateListener redraws on every animation frame.
 */
public interface UpdateCallback {
}
