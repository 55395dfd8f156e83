package pr.lifestyle.coupleddaywidget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
