// Stand-in for the com.xc.lib utility library: a list of choices at the bottom of the screen with
// a cancel button under it. The views are made here; the theme given comes from the app.
package com.xc.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ActionSheet extends Dialog {

    public interface OnitemclickListener {
        /** index: the position of the choice picked; the sheet is closed already. */
        void onItemClick(AdapterView<?> parent, int index);

        /** The cancel button, or back. */
        void onCancel();
    }

    private final float dp;
    private final ListView list;
    private final TextView cancel;
    private OnitemclickListener listener;

    /** flag: 0 in the app's call; not used here. */
    public ActionSheet(Context context, int theme, int flag) {
        super(context, theme);
        dp = context.getResources().getDisplayMetrics().density;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * dp);
        root.setPadding(pad, pad, pad, pad);

        list = new ListView(context);
        list.setBackground(white());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null)
                    listener.onItemClick(parent, position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel = row(context);
        cancel.setTextColor(Color.parseColor("#888888"));
        cancel.setBackground(white());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(cancel, lp);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onCancel();
            }
        });
        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setData(String[] items, String cancelText) {
        list.setAdapter(new ArrayAdapter<String>(getContext(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView != null ? (TextView) convertView : row(getContext());
                tv.setText(getItem(position));
                return tv;
            }
        });
        cancel.setText(cancelText);
    }

    public void setOnItemclickListener(OnitemclickListener listener) {
        this.listener = listener;
    }

    private TextView row(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight((int) (48 * dp));
        tv.setTextSize(17);
        tv.setTextColor(Color.parseColor("#333333"));
        return tv;
    }

    private GradientDrawable white() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setCornerRadius(8 * dp);
        return d;
    }
}
