/*
 * Lists language choices, one language_item_cell row per LanguageModel, showing its languageName.
 * Each bound row's root view is tagged with its index. The holder listens for taps on the whole
 * row, reads that tag and passes it to RecyclerClickListener, so the receiver gets an index into
 * the list given to the constructor.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.LanguageModel;

import uninstall.apps.uninstaller.R;

public class LanguageAdaptor extends RecyclerView.Adapter<LanguageAdaptor.MyViewHolder>

{
    List<LanguageModel> languages = new ArrayList<>();

    Context context;

    RecyclerClickListener clickListener;

    public LanguageAdaptor(Context context, List<LanguageModel> languages, RecyclerClickListener clickListener)
    {
        this.languages = languages;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        LanguageModel item = languages.get(position);
       
        holder.pointText.setText(item.languageName);

        // The tag is rewritten on each bind, so a recycled row reports its current position, not
        // the one it was first created for.
        holder.rootView.setTag(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView pointText;
        View rootView;
        public MyViewHolder(View view)
        {
            super(view);
            pointText = view.findViewById(R.id.pointTxt);
            rootView = view;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Here view is the row's root view, the same view onBindViewHolder tagged.
            Integer position = (Integer) view.getTag();

            clickListener.onClickItem(position);
        }
    }
}
