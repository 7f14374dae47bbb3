package eltabex.txjiapu;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

/** Steps that several tests take the way a user does. */
final class Steps {

    /** Saves a tree through its editor and selects it, as tapping it in the home list does. */
    static String saveAndSelectTree(String surname, String place) {
        JPEditActivity edit = Robolectric.buildActivity(JPEditActivity.class).setup().get();
        edit.surname.setText(surname);
        edit.place.setText(place);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        MyApp app = (MyApp) edit.getApplication();
        app.setJpId(edit.jpCode.getText().toString());
        app.setJpTitle(edit.jpTitle.getText().toString());
        return app.getJpId();
    }
}
