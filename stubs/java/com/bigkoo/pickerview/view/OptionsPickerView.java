// Stand-in for Android-PickerView's OptionsPickerView: a bottom dialog with a wheel of the
// options' toString() and 取消/确定; 确定 reports the chosen index as options1.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel only: the library also accepts second and third linked lists, so here options2 and
 * options3 always arrive as 0.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> options = new ArrayList<>();
    private int selectOption;
    private Dialog dialog;
    private LinearLayout root;
    private NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Replaces the options; the picker then starts on the first one. */
    public void setPicker(List<T> options) {
        this.options = options == null ? new ArrayList<T>() : options;
        this.selectOption = 0;
    }

    public void setSelectOptions(int option1) {
        this.selectOption = option1;
    }

    public void show() {
        if (dialog == null) {
            createDialog();
        }
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            // String.valueOf shows a null item as "null"; the library shows "" for null and
            // getPickerViewText() for IPickerViewData items.
            labels[i] = String.valueOf(options.get(i));
        }
        // Displayed values must be cleared before the range shrinks.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? null : labels);
        wheel.setValue(Math.max(0, Math.min(selectOption, labels.length - 1)));
        dialog.show();
    }

    private void createDialog() {
        // Always a Dialog; the library by default attaches the picker to the activity's decor
        // view.
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        Context themed = dialog.getContext();
        float dp = themed.getResources().getDisplayMetrics().density;
        root = new LinearLayout(themed);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(themed);
        TextView cancel = button(themed, "取消", dp);
        TextView confirm = button(themed, "确定", dp);
        bar.addView(cancel);
        bar.addView(new View(themed), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * dp)));

        wheel = new NumberPicker(themed);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!options.isEmpty()) {
                    selectOption = wheel.getValue();
                    listener.onOptionsSelect(selectOption, 0, 0, root);
                }
            }
        });
    }

    private TextView button(Context themed, String text, float dp) {
        TextView view = new TextView(themed);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.parseColor("#FF2196F3"));
        view.setGravity(Gravity.CENTER);
        view.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
