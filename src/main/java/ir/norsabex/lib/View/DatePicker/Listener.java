package ir.norsabex.lib.View.DatePicker;

import ir.norsabex.lib.View.DatePicker.util.PersianCalendar;

/** Hears how a {@link PersianDatePickerDialog} closed. */
public interface Listener {

    /** The user confirmed this date. */
    void onDateSelected(PersianCalendar persianCalendar);

    /** The dialog closed without a date (the negative button, back or a touch outside). */
    void onDismissed();
}
