package test.com.carefulsupport;

/**
 * Process-wide settings.
 */
public enum GlobalSettings {
    /**
     * Enum singleton, so the JVM creates exactly one instance, lazily and thread-safely.
     */
    INSTANCE;

    // Server time minus device time, in seconds.
    private int timeOffset = 0;

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }
}
