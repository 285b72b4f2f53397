/*
 * Restricts an EditText to decimal numeric input with at most number digits after the point, using
 * one filter that replaces any filters already set.
 */
package com.wellelor.lib.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextUtils {
    public static void setEditNumber(EditText editText, final int number) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] inputFilters = {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A "." typed into an empty field is stored as "0.".
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String substring = dest.toString().substring(index);
                    // For example, with number 2 and text "3.14", the part from the point is
                    // ".14", which has length 3, so the new input is dropped.
                    if (substring.length() == number + 1) {
                        return "";
                    }
                }
                // Returning null accepts the input unchanged.
                return null;
            }
        }};
        editText.setFilters(inputFilters);
    }
}
