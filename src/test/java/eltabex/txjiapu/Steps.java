/*
 * Helpers that drive screens through Robolectric as a user would. One saves a tree from its edit
 * screen and records it in MyApp as the current tree. The other two answer the latest dialog or
 * date picker, then idle the main looper so the click handler's posted work has finished before
 * the test asserts.
 */
package eltabex.txjiapu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps that several tests take the way a user does. */
final class Steps {

    /** Saves a tree through its editor and selects it, as tapping it in the home list does. */
    static String saveAndSelectTree(String surname, String place) {
        JPEditActivity edit = Robolectric.buildActivity(JPEditActivity.class).setup().get();
        edit.surname.setText(surname);
        edit.place.setText(place);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        MyApp app = (MyApp) edit.getApplication();
        // The tree's code and title are read back from the editor after the save, so the id
        // returned is whatever jpCode held once saving ran.
        app.setJpId(edit.jpCode.getText().toString());
        app.setJpTitle(edit.jpTitle.getText().toString());
        return app.getJpId();
    }

    /** Presses the positive button of the dialog shown last; its handler runs on the main looper. */
    static void confirm() {
        // This fails with a NullPointerException if no alert dialog has been shown or it has no
        // positive button, since both lookups then give null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a date in the date picker shown last (month counted from 0, as the picker does). */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the date listener sees the new date when the positive
        // button is clicked on the next line.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
