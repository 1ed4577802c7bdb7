package soccer.champseuroinfinit;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
