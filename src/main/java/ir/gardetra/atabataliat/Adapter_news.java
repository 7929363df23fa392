/*
 * Shows a RecyclerView list of news titles, one adapter_item row per entry with its sound button
 * hidden. Each bind stores the row's position in its holder, and the click listener, set once when
 * the holder is made, reads that position at tap time to start Activity_NewsDesc.
 */
package ir.gardetra.atabataliat;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * News rows: the title of each entry. A tap opens Activity_NewsDesc with the row's position as
 * "id", the index that Activity_NewsDesc reads from G.tasks_news.
 */
public class Adapter_news extends RecyclerView.Adapter<Adapter_news.ViewHolder> {

    /**
     * The passed list is kept as is, so later changes to it show up once this adapter is notified.
     */
    private ArrayList<BaseItemAdapter> mDataset;

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The font is loaded once per created holder, that is once per row view, not on every
         * bind.
         */
        Typeface tf = Typeface.createFromAsset(G.context.getAssets(), "fonts/BYekan.ttf");
        public TextView item;
        public int pos;

        public ViewHolder(View v) {
            super(v);
            item = (TextView) itemView.findViewById(R.id.item_adapter);
            item.setTypeface(tf);
            itemView.findViewById(R.id.btn_dl_sound).setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Activity_NewsDesc.class);
                    // pos is read at tap time, so a recycled holder sends the position of the row
                    // it last bound, not the one it was created for.
                    intent.putExtra("id", pos);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    public Adapter_news(ArrayList<BaseItemAdapter> myDataset) {
        this.mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item.setText(mDataset.get(position).title);
        // This must be set on every bind, because holders are reused for other positions.
        holder.pos = position;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
