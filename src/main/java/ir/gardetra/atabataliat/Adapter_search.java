/*
 * Binds a list of BaseItemAdapter records to rows of the adapter_item layout for search results.
 * Each row shows the title at a font size read from preferences, and shows a sound button only for
 * items with sound. ViewHolder is an inner class, so its click handlers read the adapter's current
 * listener and dataset. They report the position stored at the last bind, and the sound button
 * also looks up that item's id. With no listener set, clicks are ignored.
 */
package ir.gardetra.atabataliat;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_search extends RecyclerView.Adapter<Adapter_search.ViewHolder> {

    /**
     * Kept by reference, so later changes to the caller's list appear only after the caller
     * notifies the adapter.
     */
    private ArrayList<BaseItemAdapter> mDataset;
    OnItemClickListener listener = null;
    SharedPreferences sp = G.context.getSharedPreferences("Set_prefs",G.context.MODE_PRIVATE);
    /**
     * Read once when the adapter is built, defaulting to 19, so a later change to the preference
     * reaches only adapters created afterwards.
     */
    public int item_size = sp.getInt("item_size",19);

    public Adapter_search (ArrayList<BaseItemAdapter> myDataset) {
        this.mDataset = myDataset;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A haveSound of zero or less hides the button with GONE, so it takes no space in the row.
        holder.btn_dl_sound.setVisibility((mDataset.get(position).haveSound > 0 ) ? View.VISIBLE : View.GONE );
        holder.item.setText(mDataset.get(position).title);
        holder.item.setTextSize(item_size);
        // Both click handlers read this field, so a recycled holder reports the position it was
        // most recently bound to.
        holder.pos = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public void setOnItemClickListener(OnItemClickListener list)
    {
        this.listener = list;
    }
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onDlClick(View view, int id , int pos);
    }
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Loaded from assets again for every holder that is created.
         */
        Typeface tf = Typeface.createFromAsset(G.context.getAssets(),"fonts/BYekan.ttf");
        public TextView item;
        public ImageButton btn_dl_sound;
        public int pos;
        public int id;


        public ViewHolder(View v) {
            super(v);


            btn_dl_sound = (ImageButton) itemView.findViewById(R.id.btn_dl_sound);
            item = (TextView) itemView.findViewById(R.id.item_adapter);

            item.setTypeface(tf);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClick(v,pos);
                }
            });
            btn_dl_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at click time from the bound position, so it is the id of the item
                    // this row currently shows.
                    int id = mDataset.get(pos).id;
                    if(listener != null)
                        listener.onDlClick(v,id,pos);
                }
            });
        }

    }




}
