package ir.gardetra.atabataliat;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.gardetra.atabataliat.billing.BillingHelper;

import java.util.ArrayList;

/**
 * Binds BaseItemAdapter entries to adapter_item rows. A row click reports the bound position; the
 * sound button also reports the entry id.
 */
public class Adapter_item extends RecyclerView.Adapter<Adapter_item.ViewHolder> {

    private ArrayList<BaseItemAdapter> mDataset;
    OnItemClickListener listener = null;
    SharedPreferences sp = G.context.getSharedPreferences("Set_prefs",G.context.MODE_PRIVATE);
    /**
     * The text size is read once, when the adapter is built, with a default of 19. A changed
     * preference only shows in a new adapter.
     */
    public int item_size = sp.getInt("item_size",19);
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        Typeface tf = Typeface.createFromAsset(G.context.getAssets(),"fonts/BYekan.ttf");
        public TextView item;
        public ImageButton btn_dl_sound;
        /**
         * onBindViewHolder sets pos, and the click handlers read it at click time, so they follow
         * a recycled holder to its new row.
         */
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
                     // The id is read from the dataset at click time by the last bound position.
                     // The holder's own id field is not used.
                     int id = mDataset.get(pos).id;
                     if(listener != null)
                         listener.onDlClick(v,id,pos);
                 }
             });
        }

    }


    public void setOnItemClickListener(OnItemClickListener list)
    {
        this.listener = list;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public Adapter_item(ArrayList<BaseItemAdapter> myDataset) {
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
        // Ids 26 and 115 get the lock image; every other id gets the download image.
        holder.btn_dl_sound.setImageResource((mDataset.get(position).id != 26 && mDataset.get(position).id != 115) ?  R.drawable.btn_download_map : R.drawable.btn_lock );
        // The button shows when the entry has sound. It also shows for a locked entry (id 26 or
        // 115 with itemType 1) while the user is not premium.
        holder.btn_dl_sound.setVisibility((mDataset.get(position).haveSound > 0 || (!BillingHelper.isPremium(G.context) && (mDataset.get(position).id == 26 || mDataset.get(position).id == 115) &&  mDataset.get(position).itemType == 1)) ? View.VISIBLE  : View.GONE );
        // A locked entry is grey for non-premium users; every other case is black.
        holder.item.setTextColor((BillingHelper.isPremium(G.context) || (mDataset.get(position).id != 26 && mDataset.get(position).id != 115) || mDataset.get(position).itemType != 1 )? Color.parseColor("#000000") : Color.parseColor("#a6a6a6"));
        holder.item.setText(mDataset.get(position).title);
        holder.item.setTextSize(item_size);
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
    public interface OnItemClickListener {
           public void onItemClick(View view, int position);
           public void onDlClick(View view, int id , int pos);
    }

}
