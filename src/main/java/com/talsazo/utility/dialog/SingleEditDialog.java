/*
 * Shows one text field set up with the constructor's input type, length limit and initial text.
 * With thousands on, a watcher rewrites the text in grouped form after each change. The caller's
 * listener reads editText once cancel or save is clicked.
 */
package com.talsazo.utility.dialog;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talsazo.utility.R;
import com.talsazo.utility.adapter.GoodQuickEditAdapter;

/**
 * One text field. With thousands set, the number is grouped with commas while it is typed.
 */
public class SingleEditDialog extends BaseDialog {
    public EditText editText;
    public int inputType;
    public int maxLength;
    public String text;
    public boolean thousands;

    public SingleEditDialog() {
    }

    public SingleEditDialog(View.OnClickListener listener, int viewId, int inputType, int maxLength, String title, String text) {
        this(listener, viewId, inputType, maxLength, title, text, false);
    }

    public SingleEditDialog(View.OnClickListener listener, int viewId, int inputType, int maxLength, String title, String text, boolean thousands) {
        super(listener, viewId, title);
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.text = text;
        this.thousands = thousands;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_single_edit, container, false);
        editText = view.findViewById(R.id.edt_dialog_single);
        editText.setInputType(inputType);
        // A maxLength of 0 or less sets no length filter.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Added before setText, so the initial text is grouped too.
        if (thousands) {
            editText.addTextChangedListener(thousandsWatcher);
        }
        editText.setText(text);
        // The cursor starts after the last character.
        editText.setSelection(editText.getText().length());
        return view;
    }

    public final TextWatcher thousandsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Commas are stripped first, so the grouping is worked out from the bare digits each
            // time, whatever commas were typed or left from the last pass.
            String plain = s.toString().replace(",", "");
            // An empty field is left as it is, so the user can clear it.
            if (plain.isEmpty()) {
                return;
            }
            String formatted = GoodQuickEditAdapter.formatThousands(plain);
            // Rewritten only when the result differs, which leaves the cursor alone for edits that
            // need no regrouping.
            if (!formatted.contentEquals(s)) {
                // Removed while the text is replaced, or setText would call back here.
                editText.removeTextChangedListener(this);
                editText.setText(formatted);
                // After a rewrite the cursor goes to the end, even when the edit was in the
                // middle.
                editText.setSelection(editText.getText().length());
                editText.addTextChangedListener(this);
            }
        }
    };
}
