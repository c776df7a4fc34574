/*
 * Wraps an inflated navigation layout and turns clicks on its six buttons into calls on one
 * OnClickNavigation callback, chosen by view id. init wires the buttons during construction, the
 * host registers the callback with setOnClickNavigationListener, and setPushMode swaps the visible
 * home button for a close button.
 */
package kr.alvalix.touch.omn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kr.alvalix.touch.omn.R;

/**
 * Bar of six buttons inflated from view_navigation. Every click is forwarded to a single
 * OnClickNavigation listener.
 */
public class NavigationView extends FrameLayout implements View.OnClickListener {

    /**
     * Receiver of every button click; it stays null until set, and setting it again replaces the
     * previous receiver.
     */
    private OnClickNavigation mListener;

    public NavigationView(Context context) {
        super(context);

        init();
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Inflation must come first, because the findViewById calls below look the buttons up
        // among the children it adds; a missing id would throw NullPointerException.
        inflate(getContext(), R.layout.view_navigation, this);

        findViewById(R.id.navBackButton).setOnClickListener(this);
        findViewById(R.id.navPrevButton).setOnClickListener(this);
        findViewById(R.id.navHomeButton).setOnClickListener(this);
        findViewById(R.id.navRefreshButton).setOnClickListener(this);
        findViewById(R.id.navShareButton).setOnClickListener(this);
        findViewById(R.id.navCloseButton).setOnClickListener(this);
    }

    /**
     * A listener must be registered through setOnClickNavigationListener before the first click,
     * because clicks call it without a null check. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navCloseButton) {
            mListener.onClickClose();
        }
        else if (v.getId() == R.id.navBackButton) {
            mListener.onClickBack();
        }
        else if (v.getId() == R.id.navPrevButton) {
            mListener.onClickPrev();
        }
        else if (v.getId() == R.id.navHomeButton) {
            mListener.onClickHome();
        }
        else if (v.getId() == R.id.navRefreshButton) {
            mListener.onClickRefresh();
        }
        else if (v.getId() == R.id.navShareButton) {
            mListener.onClickShare();
        }
    }

    /**
     * Hides the home button with GONE, so it also gives up its space, and shows the close button;
     * nothing in this class reverses the change.
     */
    public void setPushMode() {
        findViewById(R.id.navHomeButton).setVisibility(View.GONE);
        findViewById(R.id.navCloseButton).setVisibility(View.VISIBLE);
    }

    public void setOnClickNavigationListener(OnClickNavigation listener) {
        mListener = listener;
    }

    /**
     * One method per button; onClick calls exactly one of them for each recognised click.
     */
    public interface OnClickNavigation {
        void onClickBack();
        void onClickPrev();
        void onClickHome();
        void onClickRefresh();
        void onClickShare();
        void onClickClose();
    }
}
