/*
 * Keeps an input field's text inside an integer range by checking the whole text each edit would
 * produce.
 */
package com.sysalor.editor.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
    public int minValue;
    public int maxValue;

    public InputFilterMinMax(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    //min 和 max 需为整数字符串
    public InputFilterMinMax(String minValue, String maxValue) {
        this.minValue = Integer.parseInt(minValue);
        this.maxValue = Integer.parseInt(maxValue);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Splices source into dest in place of dstart..dend; with bounds 1 and 100 and dest
            // "10", typing "5" gives "105", which fails.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString());
            if (maxValue > minValue ? input >= minValue && input <= maxValue : input >= maxValue && input <= minValue) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        // Returning "" drops only the inserted text; the replaced range is still removed, so
        // deletions go through even when the rest is empty or out of range.
        return "";
    }
}
