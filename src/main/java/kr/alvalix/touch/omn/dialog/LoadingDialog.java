package kr.alvalix.touch.omn.dialog;

import android.content.Context;
import android.view.Window;

import kr.alvalix.touch.omn.R;

/**
 * Indicator shown while a request of the screen runs.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }
}
