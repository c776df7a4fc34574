/*
 * Navigation event that holds one button type. The constants name the back, previous, home,
 * refresh and share buttons, but the constructor accepts any int.
 */
package kr.alvalix.touch.omn.event;

public class NavigationEvent {
    public static final int BUTTON_TYPE_BACK = 1;
    public static final int BUTTON_TYPE_PREV = 2;
    public static final int BUTTON_TYPE_HOME = 3;
    public static final int BUTTON_TYPE_REFRESH = 4;
    public static final int BUTTON_TYPE_SHARE = 5;
    private int type;

    public NavigationEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
