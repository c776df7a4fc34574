/*
 * Modal dialog that shows the permission layout without a title bar. It closes only through its
 * done button, not by a touch outside the dialog.
 */
package kr.alvalix.touch.omn.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import kr.alvalix.touch.omn.R;

public class PermissionDialog extends BaseDialog {

    private ImageButton doneButton;

    public PermissionDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_permission, null);
        // The no-title feature has to be requested before setContentView, because the window
        // rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(view);

        doneButton = view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
