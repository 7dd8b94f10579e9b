package kr.teltevex.mirror;

/**
 * A drawer entry as SmartMirror builds it: the label and the icon's drawable id.
 */
final class DrawerItem {

    final String label;
    final int icon;

    DrawerItem(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }

}
