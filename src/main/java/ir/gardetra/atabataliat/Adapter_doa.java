/*
 * Parses a text into rows for a RecyclerView: paired text and translation lines, brace-delimited
 * notes that may span lines, and '#' title lines. It binds them with a text size shared through
 * preferences and a highlight for the row being played. Its OnDoaClickListener reports the tapped
 * row's position, and the host sets playPos and doaSize, then calls notifyDataSetChanged to
 * redraw.
 */
package ir.gardetra.atabataliat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_doa extends  RecyclerView.Adapter<Adapter_doa.ViewHolder>  {

    private String doa[];
    private String translate[];
    String title;
    /**
     * Row indexes of brace notes, whose translation entry is null.
     */
    private Integer commentIndex[];
    /**
     * -1 highlights no row.
     */
    public int playPos=-1;
    Adapter_doa.OnDoaClickListener listener=null;
    SharedPreferences sp;
    /**
     * Starts from the doaSize preference, 22 by default; the host changes it directly on zoom.
     */
    public int doaSize;


    public Adapter_doa(String doa_str ) {
        sp = G.context.getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);
        doaSize=sp.getInt("doaSize",22);
        ArrayList<String> doaList= new ArrayList<String>();
        ArrayList<String> tlList= new ArrayList<String>();
        ArrayList<Integer> comments = new ArrayList<Integer>();
        boolean commentFlag=false;
        // For example, '#T\nA\na\n{note}\nB' gives rows A, note and B with translations a, null
        // and an empty string, title T and commentIndex [1].
        String s[]=doa_str.split("\n");
        for(int i=0;i<s.length;i++)
        {
            // Inside a note, each line is appended to the last row until one ends with '}', which
            // is trimmed; lines starting with '#' or '{' there stay note text.
            if(commentFlag)
            {
                commentFlag=!s[i].endsWith("}");
                int lasti=doaList.size()-1;
                doaList.set(lasti,doaList.get(lasti)+'\n'+s[i].substring(0,s[i].length()-(commentFlag?0:1)));
            } else if(s[i].startsWith("#"))
            {
                // Title lines add no row, and the last one seen wins.
                title=s[i].substring(1);
            } else if(s[i].startsWith("{"))
            {
                commentFlag=!s[i].endsWith("}");
                comments.add(doaList.size());
                doaList.add(s[i].substring(1,s[i].length()-(commentFlag?0:1)));
                tlList.add(null);
            } else
            {
                // The next line is always taken as the translation, whatever it starts with; text
                // on the final line gets an empty translation.
                doaList.add(s[i++]);
                if(i<s.length)
                {
                    tlList.add(s[i]);
                } else {
                    tlList.add("");
                }
            }
        }
        doa=new String[doaList.size()];
        doa= doaList.toArray(doa);
        translate=new String[tlList.size()];
        translate=tlList.toArray(translate);
        commentIndex=new Integer[comments.size()];
        commentIndex=comments.toArray(commentIndex);

    }

    public void setOnDoaClickListener(OnDoaClickListener list)
    {
        listener=list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_doa, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onDoaClick(view, ((ViewHolder)view.getTag()).pos);
            }
        });
        vh.doa.setTypeface(Utils.SetFont(G.context,sp.getInt("doa_spinner",0)));
        vh.translate.setTypeface(Utils.SetFont(G.context,sp.getInt("doa_spinner",0)));
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.doa.setText(doa[position]);
        holder.translate.setText(translate[position]);
        holder.pos=position;
        holder.doa.setTextSize(doaSize);
        // The translation is 5 smaller, for example 17 at the default 22.
        holder.translate.setTextSize(doaSize-5);
        // Both branches set a color because a recycled holder would otherwise keep a previous
        // row's green.
        if(position==playPos){
            holder.doa.setTextColor(Color.parseColor("#00B800"));
         }

        else {
            holder.doa.setTextColor(Color.BLACK);
         }


    }

    /**
     * Returns the row text, which the host uses to time rows that have no sound.
     */
    public Object getItem(int position){
        return doa[position];
    }

    @Override
    public int getItemCount() {
        return doa.length;
    }

    public interface OnDoaClickListener {
        void onDoaClick(View v, int position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public int id, pos;
        public TextView doa;
        public TextView translate;
        public OnDoaClickListener mListener;


        public ViewHolder(View v)
        {
            super(v);
            v.setTag(this);
            doa = (TextView) itemView.findViewById(R.id.doa_adapter);
            translate = (TextView) itemView.findViewById(R.id.translate_adapter);
        }

    }
}
