/*
 * Lists topic types as rows with an icon and a label. A tapped row is turned into a numeric type
 * and sent, with the topic title from the arguments, to a TopicTypeListener found on the parent
 * fragment or context. The negative button uses the separate callback that BaseDialog resolves, so
 * the host has to implement both interfaces. onAttach sets the inflater that the adapter needs
 * before any row is built.
 */
package com.belreria.programms.myplan.ui.dialog.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreria.programms.myplan.R;

public class TopicTypeDialog extends BaseDialog {

    /**
     * The icons are matched to R.array.task_types by index. A label array longer than this one
     * would make getView index past the end.
     */
    private static final int[] iconResIds = {
            R.drawable.ic_task,
            R.drawable.ic_call
    };
    private LayoutInflater inflater;
    private TopicTypeListener listener;

    /**
     * topicType is 1 or 2 for the known rows and -1 otherwise.
     */
    public interface TopicTypeListener {
        void onTopicTypeSelected(Dialog dialog, int topicType, String topicTitle);
    }

    /**
     * Being an inner class, the adapter reads the outer dialog's inflater field.
     */
    private class TypeAdapter extends BaseAdapter {

        private String[] labels;
        private int[] icons;

        TypeAdapter(String[] labels, int[] icons) {
            this.labels = labels;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            // The row count follows the labels alone; icons are only looked up per position.
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, and the click handler maps position to type.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflater is set in onAttach, so rows cannot be built before that has run.
            View view = convertView == null ? inflater.inflate(R.layout.dialog_list_item, parent, false) : convertView;

            // Both the text and the icon are set on every call, so a recycled view loses its old
            // row's content.
            TextView textView = view.findViewById(R.id.dialog_list_item_textview);
            textView.setText(labels[position]);

            ImageView imageView = view.findViewById(R.id.dialog_list_item_imageview);
            imageView.setImageResource(icons[position]);

            return view;
        }
    }

    public static TopicTypeDialog newInstance(String topicTitle) {
        TopicTypeDialog dialog = new TopicTypeDialog();
        Bundle args = new Bundle();
        // This title is read back at click time and handed to the listener.
        args.putString("topic", topicTitle);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A missing parent fragment or a failed cast falls back to context.
            listener = (TopicTypeListener) getParentFragment();
            // With no parent fragment the cast gives null rather than throwing, so null has to be
            // checked separately.
            if (listener == null)
                listener = (TopicTypeListener) context;
        } catch (ClassCastException e) {
            try {
                listener = (TopicTypeListener) context;
            } catch (ClassCastException ce) {
                // This is reached only when neither the parent fragment nor the context implements
                // the listener.
                throw new ClassCastException(getString(R.string.parent_implementation_exception, TopicTypeListener.class.getSimpleName()));
            }
        }
        // Must stay after super.onAttach(context) and the listener lookup, since the adapter relies on
        // it.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The list is built in code and used as the whole content view.
        ListView view = new ListView(getActivity());
        view.setOnItemClickListener((parent, itemView, position, id) -> {
            // List position to topic type; -1 for an unknown position
            int type = -1;
            // For example, row 0 gives type 1 and row 1 gives type 2, while any other position
            // leaves -1.
            switch (position) {
                case 0: type = 1; break;
                case 1: type = 2; break;
            }
            // A tap does not close the dialog here; the listener gets the dialog and can close it.
            listener.onTopicTypeSelected(getDialog(), type, getArguments().getString("topic"));
        });
        view.setAdapter(new TypeAdapter(getResources().getStringArray(R.array.task_types), iconResIds));

        // There is no positive button, because choosing a row is the confirm action.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setNegativeButton(negativeTextId, (di, i) -> callback.onDialogAction(getDialog(), getTag()))
                .create();
    }

}
