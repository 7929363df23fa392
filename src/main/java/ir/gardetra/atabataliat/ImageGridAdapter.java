/*
 * Grid adapter that shows one picture per item of a BaseItemAdapter list, loading each item's
 * contentdata URI through the shared ImageLoader. Cells reuse inflated views through a ViewHolder
 * kept in the view tag, and each load drives that cell's progress bar from start to finish.
 */
package ir.gardetra.atabataliat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    ArrayList<BaseItemAdapter> mArrayList;
    private Context mContext;

    private LayoutInflater inflater;
    private DisplayImageOptions options;

    ImageGridAdapter(Context context, ArrayList<BaseItemAdapter> arrayList) {
        this.mContext = context;
        this.mArrayList = arrayList;
        inflater = LayoutInflater.from(mContext);
        // The loading, empty-URI and failed states all show bg_no_pic. Images are cached in memory
        // and on disk, oriented by their EXIF data and decoded as RGB_565, which takes 2 bytes per
        // pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_no_pic)
                .showImageForEmptyUri(R.drawable.bg_no_pic)
                .showImageOnFail(R.drawable.bg_no_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is nothing to recycle, so the view is inflated once and its
        // holder is stored in the tag, letting later calls skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.imageView = ((ImageView) view.findViewById(R.id.image_adapter));
            holder.progressBar = ((ProgressBar) view.findViewById(R.id.progress_adapter));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The holder is final, so the listeners update the bar of the cell that started this load.
        ImageLoader.getInstance().displayImage(mArrayList.get(position).contentdata, holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Float math turns bytes into a percentage, so 512 of 2048 gives 25, and a total
                // of 0 raises no integer divide-by-zero exception.
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
        return view;
    }

    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }
}
