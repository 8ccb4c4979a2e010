package compat;

/**
 * The shared holder the traffic bar reads before each color lookup.
 */
public final class ResourceHolder {
    public static final ResourceHolder instance = new ResourceHolder();
}
