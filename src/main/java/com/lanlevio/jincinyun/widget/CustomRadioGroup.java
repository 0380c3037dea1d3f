/*
 * Builds a horizontal row of equally weighted tab-like items, each inflated from a layout holding
 * a label and a hidden badge image. addItem appends an item and binds its click to the position it
 * had when added, which is passed to setCheckedIndex. setCheckedIndex restyles every item, with
 * dark text on a drawable background for the checked one and white text on a transparent
 * background for the rest, stores the index, then notifies the one registered listener.
 * setItemNewsCount shows or hides an item's badge.
 */
package com.lanlevio.jincinyun.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.jincinyun.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CustomRadioGroup extends LinearLayout {
    private class RadioButton {
        View view;
        TextView text;
        ImageView news;
        @SuppressLint("ResourceAsColor")
        public RadioButton(String s) {
            // Inflating with a null parent drops the layout root's own params, so the shared
            // itemLayoutParams are applied below.
            view = inflater.inflate(ID_LAYOUT, null);
            text = (TextView) view.findViewById(ID_TEXT);
            text.setText(s);
            news = (ImageView) view.findViewById(ID_NEWS);
            news.setVisibility(View.INVISIBLE);
            // Every item gets this same LayoutParams instance, so the weight of 1 set in init
            // applies to all of them.
            view.setLayoutParams(itemLayoutParams);
        }

        void setNewsCount(int count) {
            // Only visibility changes and the number itself is never shown, so counts of 1 and 5
            // look the same, while 0 or a negative count hides the badge.
            if (count <= 0) {
                news.setVisibility(View.INVISIBLE);
                return;
            }
            news.setVisibility(View.VISIBLE);
        }
    }

    private final int ID_LAYOUT = R.layout.custom_radio_button;
    private final int ID_TEXT = R.id.custom_radio_button_text;
    private final int ID_NEWS = R.id.custom_radio_button_news;
    private LayoutInflater inflater;
    private LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    /**
     * Starts at 0, but no item is styled as checked until setCheckedIndex is first called.
     */
    private int checkedIndex = 0;

    private List<RadioButton> lists = new ArrayList<RadioButton>();
    private OnItemChangedListener onItemChangedListener;

    private static final int TEXT_START_COLOR = Color.WHITE;
    private static final int END_COLOR = Color.parseColor("#333333");
    private static final int TEXT_START_R = Color.red(TEXT_START_COLOR);
    private static final int TEXT_START_G = Color.green(TEXT_START_COLOR);
    private static final int TEXT_START_B = Color.blue(TEXT_START_COLOR);
    private static final int TEXT_DIF_R = Color.red(END_COLOR) - TEXT_START_R;
    private static final int TEXT_DIF_G = Color.green(END_COLOR) - TEXT_START_G;
    private static final int TEXT_DIF_B = Color.blue(END_COLOR) - TEXT_START_B;

    public CustomRadioGroup(Context ctx) {
        super(ctx);
        init();
    }

    public CustomRadioGroup(Context ctx, AttributeSet set) {
        super(ctx, set);
        init();
    }

    private void init() {
        // The inflater must exist before addItem is called, so both constructors run init.
        inflater = LayoutInflater.from(getContext());
        // With weight 1 on every item, spare width is split equally among them.
        itemLayoutParams.weight = 1;
        setOrientation(HORIZONTAL);
    }

    private static int getNewColor(float f) {
        int newR = (int) (TEXT_DIF_R * f) + TEXT_START_R;
        int newG = (int) (TEXT_DIF_G * f) + TEXT_START_G;
        int newB = (int) (TEXT_DIF_B * f) + TEXT_START_B;
        return Color.rgb(newR, newG, newB);
    }

    public void addItem(String s) {
        final RadioButton rb = new RadioButton(s);
        // Taken before the add, so the first item captures 0 and the second captures 1, and that
        // value is fixed inside its click handler.
        final int i = lists.size();
        rb.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckedIndex(i);
            }
        });
        addView(rb.view);
        lists.add(rb);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void itemChangeChecked(int leftIndex, int rightIndex, float alpha) {
        if (leftIndex < 0 || leftIndex >= lists.size()) {
            return;
        }
        if (rightIndex < 0 || rightIndex >= lists.size()) {
            return;
        }
    }

    public void setCheckedIndex(int index) {
        // An index outside the list, such as -1, leaves every item styled unchecked, but the index
        // is still stored and the listener still fires.
        for (int i = 0; i < lists.size(); i++) {
            if (i == index) {
                lists.get(i).text.setTextColor(END_COLOR);
                lists.get(i).text.setBackgroundResource(R.drawable.bg_circle_top);
            } else {
                lists.get(i).text.setTextColor(TEXT_START_COLOR);
                lists.get(i).text.setBackgroundResource(R.color.transparent);
            }
        }
        checkedIndex = index;
        // The listener fires even when the index is unchanged and gets no arguments, so it has to
        // read getCheckedIndex itself.
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged();
        }
    }

    public void setItemNewsCount(int index, int count) {
        // An index with no added item makes the list throw IndexOutOfBoundsException.
        lists.get(index).setNewsCount(count);
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    public interface OnItemChangedListener {
        void onItemChanged();
    }
}
