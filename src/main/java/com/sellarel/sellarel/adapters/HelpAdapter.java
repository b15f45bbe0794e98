package com.sellarel.sellarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sellarel.R;
import com.sellarel.sellarel.views.CustomTextView;

/**
 * Lists help entries. Each entry is one string holding a question and its answer.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    private final Context context;
    private final String[] data;


    public HelpAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.help_item, parent, false);
        return new HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        // Splits at '?': the question is the text before the first '?' and the answer is the text
        // after it. For example, "How to add? Tap plus" shows "How to add ?" and "Tap plus". An
        // entry needs text after a '?', otherwise the answer does not exist. Text after a second '?'
        // is dropped.
        String[] questionAndAnswer = data[position].split("\\?");
        holder.question.setText(questionAndAnswer[0].trim() + " ?");
        holder.answer.setText(questionAndAnswer[1].trim());
    }

    @Override
    public int getItemCount() {
        return data.length;
    }


    class HelpViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView question, answer;

        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);
        }
    }
}
