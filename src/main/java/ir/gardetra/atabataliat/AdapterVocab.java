/*
 * Feeds a RecyclerView pairs of text taken from alternating lines and shows each pair in one
 * adapter_vocab row in the koodak font. read loads an asset as UTF-8 text that can be passed to
 * the constructor, and row taps reach a listener that only logs the position.
 */
package ir.gardetra.atabataliat;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AdapterVocab extends RecyclerView.Adapter<AdapterVocab.ViewHolder> {

    private String arabic[];
    private String farsi[];

    public AdapterVocab(String vo)
    {
        String[] vocab = vo.split("\n");
        arabic = new String[vocab.length / 2];
        farsi = new String[vocab.length / 2];
        for (int i = 0; i < vocab.length; i++) {
            arabic[i / 2] = vocab[i++];
            farsi[i / 2] = vocab[i];
        }
    }

    /**
     * Each line gets '\n' appended, so the result ends with a newline; on an IO error the stack
     * trace is printed and whatever was read so far is returned, which may be empty.
     */
    public static String read(Context ctx, String name) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream is = ctx.getAssets().open(name);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null)
                buf.append(line).append('\n');
            in.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_vocab, parent, false);
        ViewHolder vh = new ViewHolder(v, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Log.d("click:" + pos, "koo");
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ar.setText(arabic[position]);
        holder.fa.setText(farsi[position]);
    }

    @Override
    public int getItemCount() {
        return arabic.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView ar, fa;
        public OnItemClickListener mListener;
        /**
         * Loaded separately for each holder from assets through G.context, not shared between
         * holders.
         */
        Typeface tf = Typeface.createFromAsset(
                G.context.getAssets(), "fonts/koodak.TTF");

        public ViewHolder(View v, OnItemClickListener listener)
        {
            super(v);
            mListener = listener;
            v.setOnClickListener(this);
            ar = (TextView) itemView.findViewById(R.id.arabic_vocab);
            ar.setTypeface(tf);
            fa = (TextView) itemView.findViewById(R.id.farsi_vocab);
            fa.setTypeface(tf);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position to the listener given at creation, which here only logs
            // it.
            mListener.onItemClick(v, getPosition());
        }
    }

}
