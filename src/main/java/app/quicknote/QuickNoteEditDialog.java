package app.quicknote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;

/**
 * Editor of one quick note: a text field holding the note (the preference's title). OK hands the text to the
 * preference's change listener, which saves it and shows it as the new title; Cancel keeps the note.
 */
public class QuickNoteEditDialog extends AlertDialog {
    private final Preference preference;

    private final EditText editText;

    /**
     * Builds the editor.
     *
     * @param context context of the note screen
     * @param themeResId dialog theme
     * @param titleResId title of the dialog
     * @param preference the note to edit
     * @param type kind of note the caller edits; every kind is edited as one line of text
     */
    public QuickNoteEditDialog(Context context, int themeResId, int titleResId, Preference preference, int type) {
        super(context, themeResId);
        this.preference = preference;
        setTitle(titleResId);
        editText = new EditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        CharSequence note = preference.getTitle();
        if (note != null) {
            editText.setText(note);
            editText.setSelection(editText.length());
        }
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        setView(editText, padding, padding / 2, padding, 0);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this::onConfirm);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    private void onConfirm(DialogInterface dialog, int which) {
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener != null) {
            listener.onPreferenceChange(preference, editText.getText().toString());
        }
    }
}
