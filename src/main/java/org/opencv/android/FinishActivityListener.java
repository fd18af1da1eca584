/*
 * Dialog click listener that dismisses the dialog, then finishes the activity hosting the given
 * camera view. That view's context must be an Activity.
 */
package org.opencv.android;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final CameraBridgeViewBase view;

    FinishActivityListener(CameraBridgeViewBase cameraBridgeViewBase) {
        view = cameraBridgeViewBase;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((Activity) view.getContext()).finish();
    }
}
