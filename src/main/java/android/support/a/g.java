package android.support.a;

/**
 * A drawer entry as SmartMirror builds it: the label and the icon's drawable id.
 */
public final class g {

    public final String a;
    public final int b;

    public g(String label, int icon) {
        this.a = label;
        this.b = icon;
    }

}
