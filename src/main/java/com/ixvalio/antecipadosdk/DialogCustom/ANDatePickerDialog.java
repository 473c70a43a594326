package com.ixvalio.antecipadosdk.DialogCustom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.ixvalio.antecipadosdk.R;

import java.util.Calendar;

public class ANDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog.OnDateSetListener mCallBack;
    private final Calendar mCalendar = Calendar.getInstance();
    private DatePickerDialog mDatePickerDialog;

    public static ANDatePickerDialog newInstance(final Context context, final DatePickerDialog.OnDateSetListener onDateSetListener, final
        int year, final int month, final int day) {

        final ANDatePickerDialog fragment = new ANDatePickerDialog();

        fragment.initialize(context, onDateSetListener, year, month, day);

        return fragment;
    }

    private void initialize(final Context context, final DatePickerDialog.OnDateSetListener onDateSetListener, final int year, final int month,
        final int day) {

        mCallBack = onDateSetListener;
        // Month is zero-based, as in Calendar.MONTH. Calendar is lenient by default, so month 1
        // with day 31 in 2023 rolls over to March 3.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, day);

        createDatePickerDialog(context);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Returns the dialog built in initialize rather than creating a new one. This keeps the
        // style, the listener and any min or max limits already set. A fragment the system
        // rebuilt (rotation, process death) has neither: it builds the dialog again, with the
        // host activity as the listener, and the dialog's saved state brings back the date.
        if (mDatePickerDialog == null) {
            mCallBack = (DatePickerDialog.OnDateSetListener) getActivity();
            createDatePickerDialog(getActivity());
        }
        return getDatePickerDialog();
    }

    private void createDatePickerDialog(final Context context) {

        // Reads the fields back after the Calendar has normalized them, so the picker never gets
        // an out-of-range day.
        final int year = mCalendar.get(Calendar.YEAR);
        final int month = mCalendar.get(Calendar.MONTH);
        final int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        mDatePickerDialog = new DatePickerDialog(context, R.style.AntecipadoDatePickerDialog, this, year, month, day);
    }

    private DatePickerDialog getDatePickerDialog() {
        return mDatePickerDialog;
    }

    private DatePicker getDatePicker() {
        return getDatePickerDialog().getDatePicker();
    }

    /**
     * Applies straight to the picker built in newInstance, so limits set before the fragment is
     * shown are in effect when it opens.
     */
    public void setMinDate(final Calendar minCalendar) {
        getDatePicker().setMinDate(minCalendar.getTimeInMillis());
    }

    /**
     * Same rule as setMinDate: the limit is an instant in milliseconds, so the Calendar's time of
     * day is part of the bound.
     */
    public void setMaxDate(final Calendar maxCalendar) {
        getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {

        // Passes the values on unchanged. monthOfYear is zero-based.
        mCallBack.onDateSet(datePicker, year, monthOfYear, dayOfMonth);
    }
}
