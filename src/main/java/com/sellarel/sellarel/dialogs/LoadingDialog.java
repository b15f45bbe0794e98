/*
 * Shows a title-less dialog whose only content is a text message, given in the constructor and
 * filled in when the dialog is created. No cancel handling is set here.
 */
package com.sellarel.sellarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.views.CustomTextView;

public class LoadingDialog extends Dialog {

    private Context mContext;
    /**
     * The message is kept until onCreate because the text view does not exist before the layout is
     * inflated.
     */
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        mContext = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = li.inflate(R.layout.loading_dialog, findViewById(R.id.loading_cont));

        ((CustomTextView) alertLayout.findViewById(R.id.message)).setText(message);

        // The message is set before the layout becomes the dialog's content.
        setContentView(alertLayout);

    }
}
