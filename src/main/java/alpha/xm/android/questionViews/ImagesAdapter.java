/*
 * Shows the report's photo list as square thumbnails and appends new photos by storing a fresh
 * list as the report's answer. getCount and getItem read the answer again on each call, so after
 * notifyDataSetChanged the grid follows what the report holds.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.report.Image;
import alpha.xm.android.report.ImageList;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The report's photos for a grid: the list is the report's "Images" answer, and adding a photo
 * stores a new list there.
 */
public class ImagesAdapter extends BaseAdapter {

    /**
     * Side of a thumbnail in pixels, the unit AbsListView.LayoutParams takes.
     */
    private static final int THUMBNAIL_SIZE = 200;

    private final ReportViewModel reportViewModel;
    private final Context context;

    public ImagesAdapter(ReportViewModel reportViewModel, Context context) {
        this.reportViewModel = reportViewModel;
        this.context = context;
    }

    private ImageList getImages() {
        ImageList images = reportViewModel.getImageList();
        // An absent answer reads as an empty list that is not stored, so getCount gives 0 and add
        // starts from nothing.
        return images != null ? images : new ImageList();
    }

    /**
     * Keeps the photo at imageFilePath in the report's answer.
     */
    public void add(String imageFilePath) {
        // A new list, so the report sees a changed answer.
        ImageList images = new ImageList();
        images.addAll(getImages());
        images.add(new Image(imageFilePath));
        reportViewModel.setAnswer("Images", images, false);
        // Makes the grid ask again for the count and the views, so the new photo appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getImages().size();
    }

    @Override
    public Image getItem(int position) {
        return getImages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels; for example, a 4000 by
        // 3000 photo becomes 2000 by 1500 before the 200 pixel crop.
        options.inSampleSize = 2;
        // decodeFile gives null for a file it cannot decode, which leaves the cell without an
        // image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).imageFilePath, options));
        return imageView;
    }
}
