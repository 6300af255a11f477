/*
 * Builds an AlertDialog directly from an AlertDialogParams. The constructor copies the title, the
 * message, both buttons and the cancel listener, and adds a list view when items or an adapter are
 * set. When both are set, plain items win over the adapter. Texts and buttons are read only once,
 * at construction. The list's click listeners, however, read itemsListener or listener from p on
 * each click, so a later change to those fields still takes effect.
 */
package app.handler;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertController$RecycleListView;

/** The dialog a DialogBuilder makes from its params. */
public class AlertDialogCompat extends AlertDialog {
    public AlertController$RecycleListView listView;

    public AlertDialogCompat(AlertDialogParams p) {
        super(p.context);
        setTitle(p.title);
        if (p.message != null) {
            setMessage(p.message);
        }
        if (p.positiveButtonText != null) {
            setButton(BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.negativeButtonText != null) {
            setButton(BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
        }
        setOnCancelListener(p.cancelListener);
        if (p.items != null || p.adapter != null) {
            listView = new AlertController$RecycleListView(p.context);
            if (p.items != null) {
                listView.setAdapter(new ArrayAdapter<>(p.context, android.R.layout.simple_list_item_1, p.items));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The row position is passed as which. A plain-list click then closes the
                    // dialog, while an adapter-list click leaves it open.
                    p.itemsListener.onClick(this, position);
                    dismiss();
                });
            } else {
                listView.setAdapter(p.adapter);
                listView.setOnItemClickListener((parent, view, position, id) -> p.listener.onClick(this, position));
                if (p.singleChoice) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listView.setItemChecked(p.checkedItem, true);
                }
            }
            setView(listView);
        }
    }
}
