/*
 * Collects a text and lets the user pick its colour and font from radio buttons built at runtime
 * from parallel name and value arrays. onCreate fills both groups through addChoices and draws
 * each font button in its own typeface. Done maps each group's checked button back to an array
 * index to look up the value. Colour and font go through AppState; only the text travels in the
 * result intent.
 */
package com.evrorex.parachutephotoframes.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.parachutephotoframes.R;

import helper.AppState;

/**
 * Asks for a text, its colour and its font. Done sets AppState.textColor and
 * AppState.textTypeface and returns the text under the "TADA" extra.
 */
public class TextActivity extends AppCompatActivity {
    /**
     * Same order as COLOR_NAMES: button i of the colour group stands for COLORS[i].
     */
    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    static final String[] COLOR_NAMES = {"Black", "White", "Red", "Blue", "Green", "Yellow"};
    static final Typeface[] TYPEFACES = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};
    static final String[] TYPEFACE_NAMES = {"Default", "Bold", "Sans", "Serif", "Mono"};

    EditText textInput;
    RadioGroup colorGroup, fontGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = findViewById(R.id.text_input);
        colorGroup = findViewById(R.id.color_group);
        fontGroup = findViewById(R.id.font_group);
        addChoices(colorGroup, COLOR_NAMES);
        addChoices(fontGroup, TYPEFACE_NAMES);
        // Child i is taken as the button for TYPEFACES[i], which holds while the group contains
        // only the buttons addChoices added.
        for (int i = 0; i < TYPEFACES.length; i++) {
            ((RadioButton) fontGroup.getChildAt(i)).setTypeface(TYPEFACES[i]);
        }
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.textColor = COLORS[checkedIndex(colorGroup)];
                AppState.textTypeface = TYPEFACES[checkedIndex(fontGroup)];
                setResult(RESULT_OK, new Intent().putExtra("TADA", textInput.getText().toString()));
                finish();
            }
        });
    }

    /** One radio button a name, the first one checked. */
    private void addChoices(RadioGroup group, String[] names) {
        for (String name : names) {
            RadioButton button = new RadioButton(this);
            // RadioGroup tracks and checks buttons by id, so each needs its own.
            button.setId(View.generateViewId());
            button.setText(name);
            group.addView(button);
        }
        // Checking the first button means a choice exists even if the user never taps one, so
        // checkedIndex has a button to find.
        group.check(group.getChildAt(0).getId());
    }

    private static int checkedIndex(RadioGroup group) {
        // Turns the checked id back into the child's position, which is the index into the value
        // arrays.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }
}
