/*
 * Bottom sheet with a close button, a night mode switch and three text size buttons that write to
 * the host activity's theme settings. The constructor casts the activity to MainActivity2 and
 * builds everything in initViews. initViews calls the subclass hook onContentReady before setting
 * the content view, so a subclass can fill getTextSizeArea first. A size click stores code 0, 1 or
 * 2, calls onTextSizeChanged, then recolours the buttons from the stored value.
 */
package com.zenvenix.mob.news.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenvenix.mob.news.ui.MainActivity2;
import com.zenvenix.mob.news.ukraine.R;

public abstract class TextSizeBottomSheet extends BottomSheetDialog {
    private ViewGroup textSizeArea;
    private TextView nameView;
    private ImageView closeButton;
    private TextView smallTextButton, normalTextButton, largeTextButton;
    private Switch nightModeSwitch;
    private MainActivity2 host;

    public TextSizeBottomSheet(Activity activity) {
        super(activity);
        // Throws ClassCastException for any activity that is not a MainActivity2; host must be set
        // before initViews reads its settings.
        host = (MainActivity2) activity;
        // initViews, and so onContentReady, runs inside this constructor, before a subclass's own
        // field initializers have run, so the hook must not rely on them.
        initViews();
    }

    private void onTextSizeClicked(View view) {
        switch (view.getId()) {
            case R.id.text_size_small:
                host.getThemeSettings().setTextSize(0);
                break;
            case R.id.text_size_normal:
                host.getThemeSettings().setTextSize(1);
                break;
            case R.id.text_size_large:
                host.getThemeSettings().setTextSize(2);
                break;
        }
        onTextSizeChanged();
        updateSelectionColors();
    }

    public abstract void onTextSizeChanged();

    private void updateSelectionColors() {
        Log.v("text type", host.getThemeSettings().getTextSize() + "");
        switch (host.getThemeSettings().getTextSize()) {
            // The selected button gets white text and the other two black; a value outside 0 to 2
            // leaves all three as they were.
            case 0:
                smallTextButton.setSelected(true);
                smallTextButton.setTextColor(Color.parseColor("#ffffff"));
                normalTextButton.setSelected(false);
                normalTextButton.setTextColor(Color.parseColor("#000000"));
                largeTextButton.setSelected(false);
                largeTextButton.setTextColor(Color.parseColor("#000000"));
                break;
            case 1:
                smallTextButton.setSelected(false);
                smallTextButton.setTextColor(Color.parseColor("#000000"));
                normalTextButton.setSelected(true);
                normalTextButton.setTextColor(Color.parseColor("#ffffff"));
                largeTextButton.setSelected(false);
                largeTextButton.setTextColor(Color.parseColor("#000000"));
                break;
            case 2:
                smallTextButton.setSelected(false);
                smallTextButton.setTextColor(Color.parseColor("#000000"));
                normalTextButton.setSelected(false);
                normalTextButton.setTextColor(Color.parseColor("#000000"));
                largeTextButton.setSelected(true);
                largeTextButton.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    public abstract void onContentReady();

    public ViewGroup getTextSizeArea() {
        return textSizeArea;
    }

    public void initViews() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.navigation_bottom_layout, null);
        textSizeArea = content.findViewById(R.id.area_text_size);
        nameView = content.findViewById(R.id.name_option);
        closeButton = content.findViewById(R.id.bt_close);


        //region event handler
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        smallTextButton = content.findViewById(R.id.text_size_small);
        normalTextButton = content.findViewById(R.id.text_size_normal);
        largeTextButton = content.findViewById(R.id.text_size_large);
        nightModeSwitch = content.findViewById(R.id.sw_night_mode);
        // Set before the listener is attached, so loading the saved state does not fire
        // onCheckedChanged.
        nightModeSwitch.setChecked(host.getThemeSettings().isNightMode());
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                host.getThemeSettings().setNightMode(isChecked);
                dismiss();
            }
        });
        // This local holds the three size buttons and shadows the textSizeArea field, which points
        // at area_text_size.
        LinearLayout textSizeArea = content.findViewById(R.id.box_select_text_size);
        for (int i = 0; i < textSizeArea.getChildCount(); i++) {
            // Every child gets the same listener; onTextSizeClicked tells them apart by view id.
            textSizeArea.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTextSizeClicked(view);
                }
            });
        }
        // Runs before setContentView and before the first recolouring, so the buttons first show
        // the stored size.
        onContentReady();
        updateSelectionColors();

        //endregion
        setContentView(content);
    }
}
