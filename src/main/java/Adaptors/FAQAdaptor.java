/*
 * Shows FAQ entries as faq_item_cell rows, each pairing the question and answer at the same index
 * of two lists kept as given. The row count comes from questions alone, so answers must have at
 * least as many entries, or binding a row past its end throws.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uninstall.apps.uninstaller.R;

public class FAQAdaptor extends RecyclerView.Adapter<FAQAdaptor.MyViewHolder>

{
    List<String> questions = new ArrayList<>();
    List<String> answers = new ArrayList<>();

    Context context;

    public FAQAdaptor(Context context,List<String> questions,List<String> answers)
    {
        this.questions = questions;
        this.answers = answers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

       // Question and answer share the index, so position 2 shows questions.get(2) with
       // answers.get(2).
       String question = questions.get(position);
       String answer = answers.get(position);
       holder.questionText.setText(question);
       holder.answerText.setText(answer);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Looked up once per inflated row and reused when that row is recycled.
         */
        TextView answerText,questionText;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            questionText = itemView.findViewById(R.id.questionTxt);
            answerText = itemView.findViewById(R.id.answerTxt);
        }
    }
}
