/*
 * Carries no data; its type alone reports that a permission was granted.
 */
package kr.alvalix.touch.omn.event;

public class PermissionGrantedEvent {
    public PermissionGrantedEvent() {
    }
}
