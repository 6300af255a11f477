/*
 * A mutable bag of everything AlertDialogCompat reads to build its dialog. Only the context is
 * fixed at construction, and a null text leaves out its message or button.
 */
package app.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

/** What a DialogBuilder's dialog shows: texts, buttons and an optional list. */
public final class AlertDialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public DialogInterface.OnCancelListener cancelListener;
    /** Plain list: a click runs itemsListener and closes the dialog. */
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    /** Adapter list: a click runs listener; with singleChoice the checked item is marked. */
    public ListAdapter adapter;
    public DialogInterface.OnClickListener listener;
    /**
     * Stays -1 until it is set. It is read only when singleChoice is true and an adapter list is
     * shown.
     */
    public int checkedItem = -1;
    public boolean singleChoice;

    public AlertDialogParams(Context context) {
        this.context = context;
    }
}
