package ir.gardetra.atabataliat;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A fixed navigation menu whose titles and icons come from two parallel arrays.
 */
public class Adapter_nav extends RecyclerView.Adapter<Adapter_nav.ViewHolder> {

    /**
     * items and iconId must keep the same length and order. The row count comes from items, and
     * binding indexes iconId by the same position.
     */
    private String[] items = {"پخش زنده حرم","کوله بار اربعین","جستجو","اوقات شرعی","آخرین محل مطالعه","اخبار و پیام ها","ارسال برنامه به دوستان","ارتباط با ما","درباره ما","تنظیمات"};
    OnItemClickListener listener = null;
    private int[] iconId = {R.drawable.ic_haram,R.drawable.ic_pack,R.drawable.search,R.drawable.ic_side_oghat,R.drawable.last_read,R.drawable.notification,R.drawable.send_app,R.drawable.cantact_us,R.drawable.about_us,R.drawable.setting};

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Typeface tf = Typeface.createFromAsset(G.context.getAssets(),"fonts/koodak.TTF");
        public TextView item;
        public ImageView icon;
        public int pos;
        public int id;

        public OnItemClickListener mListener;

        public ViewHolder(View v) {
            // The holder is stored as the view's tag so the single click listener in
            // onCreateViewHolder can reach it.
            super(v);
            // the holder is stored as tag so the click listener can read its position
            v.setTag(this);

            item = (TextView) itemView.findViewById(R.id.item_adapter);
            icon = (ImageView) itemView.findViewById(R.id.icon_adapter);
            item.setTypeface(tf);


        }
    }


    public void setOnItemClickListener(OnItemClickListener list)
    {
        this.listener = list;
    }

    public Adapter_nav() {


    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_nav, parent, false);
        ViewHolder vh = new ViewHolder(v);

        // The click listener is attached once per created view. It reads pos from the tagged
        // holder, which is the menu index that holder was last bound to.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onItemClick(v, ((ViewHolder)v.getTag()).pos);
            }
        });
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 binds the first title and first icon, and so on through all ten entries.
        holder.item.setText(items[position]);
        holder.icon.setImageResource(iconId[position]);
        holder.pos = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    public interface OnItemClickListener {
        /**
         * pos is the menu index, in the order of the items array.
         */
        public void onItemClick(View view, int pos);
    }

}
