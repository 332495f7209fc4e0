/*
 * Shows a full-screen tips dialog built from a layout, with a close button that dismisses it.
 */
package com.syridex.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.core.R;

public class ActivityHelper {

    /**
     * The full-screen tips of the picture-book shelves; it closes through its close button or back.
     */
    public static void showTips(Activity activity) {
        final Dialog dialog = new AlertDialog.Builder(activity, R.style.Dialog_FullScreen).create();
        View view = ResourceUtil.getInflater().inflate(R.layout.dialog_dub_tips, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show comes before the window setup because AlertDialog installs its own content while it
        // is shown, which would replace a view set any earlier.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Sized from DensityUtil, so AppUtils.init must have run first, or both sizes are 0.
        params.width = DensityUtil.screenWidth;
        params.height = DensityUtil.screenHeight;
        window.setAttributes(params);
        window.setContentView(view);
        // Touches outside the dialog do not close it; back still does, since the dialog remains
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
    }
}
