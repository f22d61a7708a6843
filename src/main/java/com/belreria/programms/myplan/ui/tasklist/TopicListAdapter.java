/*
 * Shows a list of topic names in a RecyclerView. Each row displays the topic, the number of tasks
 * stored for that theme, and an add button that is disabled in read-only mode. The count is
 * queried from storage on every bind. Row clicks, long presses and add-button clicks are forwarded
 * to a TopicListener with the topic name and adapter position. The inflater is created in
 * onAttachedToRecyclerView, so rows can be created only after the adapter is attached.
 */
package com.belreria.programms.myplan.ui.tasklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter {
    /**
     * Must be set through setListener before any row is clicked or long-pressed.
     */
    private TopicListener listener;
    /**
     * Starts empty; setTopics swaps in the caller's list.
     */
    private List<String> topics;
    private Context context;
    private LayoutInflater inflater;

    public TopicListAdapter() {
        topics = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopic((TopicHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
    }

    public TopicHolder createHolder(ViewGroup parent, int viewType) {
        // Uses the inflater created on attach.
        View root = inflater.inflate(R.layout.topic_item, parent, false);
        return new TopicHolder(root);
    }

    public void bindTopic(TopicHolder holder, int position) {
        holder.topicName = topics.get(position);
        holder.bind();
    }

    public void setListener(TopicListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps a reference to the caller's list and sends no change notification, so the caller must
     * refresh the view afterwards.
     */
    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    class TopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private String topicName;
        private TextView titleView;
        private TextView countView;
        private Button addButton;

        public TopicHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleView = itemView.findViewById(R.id.topic_title_item_textview);
            countView = itemView.findViewById(R.id.topic_task_count_textview);

            addButton = itemView.findViewById(R.id.add_topic_task_item_button);
            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id: topic_cardview opens the topic and the add
            // button starts a new task in it; other ids do nothing.
            switch (v.getId()) {
                case R.id.topic_cardview:
                    listener.onTopicOpen(topicName, getAdapterPosition());
                    break;

                case R.id.add_topic_task_item_button:
                    listener.onAddTaskClick(topicName, getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onTopicLongPress(topicName, v, getAdapterPosition());
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }

        public void bind() {
            titleView.setText(topicName);

            // A storage query runs on every bind, so the count reflects storage at bind time.
            TaskRepository storage = AppServices.getInstance().getStorage();
            int count = storage.countTasksByTheme(topicName);
            countView.setText(String.valueOf(count));

            addButton.setEnabled(!ReadOnlyMode.isReadOnly());
        }
    }

    public interface TopicListener {
        void onTopicOpen(String topic, int position);

        void onTopicLongPress(String topic, View view, int position);

        void onAddTaskClick(String topic, int position);
    }
}
