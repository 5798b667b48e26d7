/*
 * Collects its options through chained setters, then show() builds a new Dialog on each call. The
 * year wheel runs between the resolved min and max years. A shared value-change listener resizes
 * the day wheel whenever the user turns the year or month wheel. showDate places the wheels on a
 * date. monthLength measures a month by converting the first of it and the first of the next month
 * with PersianCalendar. A one-element flag tells the dismiss listener whether the positive button
 * closed the dialog.
 */
package ir.norsabex.lib.View.DatePicker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import ir.norsabex.lib.R;
import ir.norsabex.lib.View.DatePicker.util.PersianCalendar;

/**
 * A dialog with year, month and day wheels in the Persian (Solar Hijri) calendar. The positive
 * button gives the chosen date to the listener's onDateSelected; closing it any other way calls
 * onDismissed. A min or max year of -1 means the current Persian year. The day wheel follows the
 * length of the chosen month (30 Esfand only in leap years).
 */
public class PersianDatePickerDialog {

    /**
     * One day in milliseconds, used to turn a time difference into a day count.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Context context;
    private String positiveButtonString;
    private String negativeButtonString;
    private String todayButtonString;
    private boolean todayButtonVisible;
    private int minYear = -1;
    private int maxYear = -1;
    private PersianCalendar initDate;
    private Integer actionTextColor;
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        this.positiveButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        this.negativeButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        this.todayButtonString = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        this.todayButtonVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        this.minYear = year;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int year) {
        this.maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar date) {
        this.initDate = date;
        return this;
    }

    /** Text colour of the buttons. */
    public PersianDatePickerDialog setActionTextColor(int color) {
        this.actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar();
        int first = minYear == -1 ? today.getPersianYear() : minYear;
        int last = maxYear == -1 ? today.getPersianYear() : maxYear;

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lib_persian_date_picker);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        NumberPicker year = dialog.findViewById(R.id.lib_picker_year);
        NumberPicker month = dialog.findViewById(R.id.lib_picker_month);
        NumberPicker day = dialog.findViewById(R.id.lib_picker_day);
        // Taking the min and the max keeps the range valid when the ends are swapped: minYear 1350
        // with maxYear 1300 gives 1300 to 1350.
        year.setMinValue(Math.min(first, last));
        year.setMaxValue(Math.max(first, last));
        // Turning past the last year stops there instead of jumping back to the first.
        year.setWrapSelectorWheel(false);
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) ->
                day.setMaxValue(monthLength(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        showDate(initDate != null ? initDate : today, year, month, day);

        // A one-element array, because the lambdas below may only capture effectively final locals
        // yet must change this flag.
        boolean[] selected = {false};
        Button positive = dialog.findViewById(R.id.lib_picker_positive);
        bindButton(positive, positiveButtonString != null ? positiveButtonString
                : context.getString(android.R.string.ok), v -> {
            PersianCalendar chosen = new PersianCalendar();
            chosen.setPersianDate(year.getValue(), month.getValue(), day.getValue());
            // Set before dismiss, so the dismiss listener sees it and does not also call
            // onDismissed.
            selected[0] = true;
            dialog.dismiss();
            if (listener != null) {
                listener.onDateSelected(chosen);
            }
        });
        // The negative button appears only with a non-empty text; without it, the positive button,
        // back or an outside touch close the dialog.
        if (!TextUtils.isEmpty(negativeButtonString)) {
            bindButton(dialog.findViewById(R.id.lib_picker_negative), negativeButtonString,
                    v -> dialog.dismiss());
        }
        if (todayButtonVisible && !TextUtils.isEmpty(todayButtonString)) {
            bindButton(dialog.findViewById(R.id.lib_picker_today), todayButtonString,
                    v -> showDate(new PersianCalendar(), year, month, day));
        }
        dialog.setOnDismissListener(d -> {
            if (!selected[0] && listener != null) {
                listener.onDismissed();
            }
        });
        dialog.show();
    }

    private void bindButton(Button button, String text, View.OnClickListener onClick) {
        button.setText(text);
        if (actionTextColor != null) {
            button.setTextColor(actionTextColor);
        }
        button.setOnClickListener(onClick);
        button.setVisibility(View.VISIBLE);
    }

    /** Sets the wheels to the date, its year held within the wheel's range. */
    private static void showDate(PersianCalendar date, NumberPicker year, NumberPicker month,
                                 NumberPicker day) {
        // The clamp covers an initial date, or today, that falls outside the year range; the wheel
        // then shows the nearest allowed year with that date's month and day.
        year.setValue(Math.max(year.getMinValue(),
                Math.min(year.getMaxValue(), date.getPersianYear())));
        month.setValue(date.getPersianMonth());
        // Setting values in code does not fire the value-change listener, so the day range is set
        // here. It comes before setValue so the day is checked against the new month's length.
        day.setMaxValue(monthLength(year.getValue(), month.getValue()));
        day.setValue(date.getPersianDay());
    }

    private static int monthLength(int year, int month) {
        PersianCalendar start = new PersianCalendar();
        start.setPersianDate(year, month, 1);
        PersianCalendar next = new PersianCalendar();
        // Both ends start from the same time of day, so their difference is whole days, give or
        // take a daylight-saving shift that the rounding below removes.
        next.setTimeInMillis(start.getTimeInMillis());
        // The twelfth month ends where the next year begins, so its length follows whether the
        // year is a leap year.
        if (month == 12) {
            next.setPersianDate(year + 1, 1, 1);
        } else {
            next.setPersianDate(year, month + 1, 1);
        }
        // Example: first days 31 days apart differ by 2,678,400,000 ms, and 2,678,400,000 /
        // 86,400,000 = 31; a one-hour shift gives 30.96 or 31.04, which still rounds to 31.
        return (int) Math.round((next.getTimeInMillis() - start.getTimeInMillis()) / (double) DAY_MS);
    }
}
