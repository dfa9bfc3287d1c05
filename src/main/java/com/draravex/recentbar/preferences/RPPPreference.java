/*
 * Lets the user choose a number from 1 to 4 in a NumberPicker dialog and persists it as an int,
 * defaulting to 1. mCurrentValue holds the current number for the summary; onSetInitialValue fills
 * it from storage or the XML default. Building the dialog view seeds the picker from storage, and
 * a positive close stores the picker's number. If the preference is not persistent, mCurrentValue
 * is kept in a SavedState across view recreation.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.draravex.recentbar.R;

public class RPPPreference extends DialogPreference {
    /**
     * The number shown as the summary; updated on setup and on an accepted dialog.
     */
    int mCurrentValue;
    int mNewValue;
    /**
     * Default when nothing is stored; also the bottom of the range.
     */
    int mDefValue = 1;
    NumberPicker mNumberPicker;
    /**
     * Range bounds, set each time the dialog view is built.
     */
    int mMinValue;
    int mMaxValue;

    public RPPPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.numberpicker);
        this.setPositiveButtonText(android.R.string.ok);
        this.setNegativeButtonText(android.R.string.cancel);
        this.setDialogIcon(null);
    }


    @Override
    public CharSequence getSummary() {
        return String.valueOf(mCurrentValue);
    }

    protected View onCreateDialogView() {
        mMinValue = 1;
        mMaxValue = 4;
        LayoutInflater inflater =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View numPickerView = inflater.inflate(R.layout.numberpicker, null);

        mNumberPicker = (NumberPicker) numPickerView.findViewById(R.id.numPicker);


        // Four labels "1" to "4", one per value in the 1..4 range; the length must cover all four
        // values.
        String[] nums = new String[mMaxValue];
        for(int i=0; i<nums.length; i++)
            nums[i] = String.valueOf(i+1);

        mNumberPicker.setDisplayedValues(nums);
        mNumberPicker.setMinValue(mMinValue);
        mNumberPicker.setMaxValue(mMaxValue);
        // Begins on the stored number, or 1 if none is stored.
        mNumberPicker.setValue(this.getPersistedInt(mDefValue));
        // Set to false so when reach max value it won't start again from min value
        mNumberPicker.setWrapSelectorWheel(false);

        // Set the focus control to avoid the soft keyboard appear when the dailog created on a device whic use a soft keyboard
        mNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return numPickerView;
    }

    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The picker value matches its label because labels start at 1, e.g. "3" gives 3.
            mCurrentValue = mNumberPicker.getValue();
            this.persistInt(mCurrentValue);
            // Shows the newly accepted number as the summary.
            setSummary(getSummary());
        }
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // restore reads the stored int, or 1. Otherwise the default is taken and persisted at
        // once.
        if (restore) {
            mCurrentValue = this.getPersistedInt(mDefValue);
        } else {
            // The cast needs an Integer, which onGetDefaultValue provides.
            mCurrentValue = (Integer) defaultValue;
            this.persistInt(mCurrentValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Gives the XML integer, or 1 if the attribute holds none.
        return a.getInteger(index, mDefValue);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Storage already keeps a persistent value, so only the parent state is returned.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = mCurrentValue;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked here; other state goes straight to the parent.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // The saved number returns to the picker rather than to mCurrentValue.
        mNumberPicker.setValue(myState.value);
    }

    /**
     * Parcels the parent state and then one int.
     */
    private static class SavedState extends BaseSavedState {
        int value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // The int is read after the parent state, in writeToParcel's order.
            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }

        /**
         * Parcelable uses this static CREATOR to rebuild the state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
