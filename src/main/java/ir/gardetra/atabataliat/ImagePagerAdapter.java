/*
 * Feeds a ViewPager with one ImageView per list entry, built when the pager asks for a page and
 * removed when it drops one. Each picture is loaded from the entry's contentdata by the shared
 * ImageLoader, which shows bg_no_pic while loading, for an empty address and on failure.
 */
package ir.gardetra.atabataliat;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per row of a city's list, showing the row's contentdata picture through ImageLoader.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<BaseItemAdapter> mArrayList;
    private Context mContext;
    private DisplayImageOptions options;

    ImagePagerAdapter(Context context, ArrayList<BaseItemAdapter> arrayList) {
        this.mContext = context;
        this.mArrayList = arrayList;
        // The options are built once and shared by every page: images are cached in memory and on
        // disk, and decoded as RGB_565 at two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_no_pic)
                .showImageForEmptyUri(R.drawable.bg_no_pic)
                .showImageOnFail(R.drawable.bg_no_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // displayImage loads in the background, so the view is added and returned before its
        // picture arrives.
        ImageLoader.getInstance().displayImage(mArrayList.get(position).contentdata, imageView, options);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
