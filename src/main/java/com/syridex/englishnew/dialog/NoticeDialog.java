/*
 * Full-screen confirmation dialog that shows a message with confirm and cancel buttons. The caller
 * supplies the confirm action, and cancel only closes the dialog. The window is stretched to the
 * screen size held in DensityUtil, so the dialog covers the whole screen.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syridex.common.util.DensityUtil;
import com.syridex.zuoyehe.R;

public class NoticeDialog extends Dialog {
    private String message;
    private View.OnClickListener confirmListener;

    public NoticeDialog(Context context, String message,
            View.OnClickListener confirmListener) {
        // 设置对话框的主题样式
        super(context, R.style.ChooseSceneDialog);
        this.message = message;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full-screen, and its width and height are set after setContentView,
        // so the layout fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_notice);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DensityUtil.screenWidth;
        params.height = DensityUtil.screenHeight;
        getWindow().setAttributes(params);
        initViews();
    }

    private void initViews() {
        TextView content = findViewById(R.id.tv_content);
        content.setText(message);
        // The caller's listener is attached as given, so this class does not dismiss the dialog
        // when confirm is tapped.
        findViewById(R.id.iv_sure).setOnClickListener(confirmListener);
        findViewById(R.id.iv_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog without calling the confirm listener.
                        dismiss();
                    }
                });
    }
}
