package org.opencv.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog, then finishes the Activity; the view's context
 * must be an Activity.
 */
final class a implements DialogInterface.OnClickListener {
    final CameraBridgeViewBase a;

    a(CameraBridgeViewBase cameraBridgeViewBase) {
        a = cameraBridgeViewBase;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((Activity) a.getContext()).finish();
    }
}
