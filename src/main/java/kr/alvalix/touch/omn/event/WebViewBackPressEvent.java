/*
 * Carries no data; its type alone marks a back press meant for the web view.
 */
package kr.alvalix.touch.omn.event;

public class WebViewBackPressEvent {
    public WebViewBackPressEvent() {
    }
}
