/*
 * Shows a list of permission strings in a RecyclerView, one app_permission_item_cell row per
 * string. The adapter reads straight from the list it was given, so getItemCount and
 * onBindViewHolder see whatever that list holds when they run; each holder finds its pointTxt view
 * once, and binding only sets its text.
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

public class AppPermissionAdaptor extends RecyclerView.Adapter<AppPermissionAdaptor.MyViewHolder>

{
    /**
     * Replaced by the constructor's list, which is kept as given and not copied.
     */
    List<String> permissions = new ArrayList<>();
    Context context;

    public AppPermissionAdaptor(Context context,List<String> permissions)
    {
        this.permissions = permissions;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

       String item = permissions.get(position);
       holder.pointText.setText(item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_permission_item_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView pointText;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            pointText = itemView.findViewById(R.id.pointTxt);

        }
    }
}
