/*
 * Lets the user take photos for a question and shows them in a grid. onClick creates a timestamped
 * file path under the report's images folder, stores it in currentImageFilePath and starts the
 * camera with that file as the output. When the local REPORTS_IMAGE_CAPTURED broadcast arrives,
 * the receiver checks that the file exists, overwrites it with a downscaled JPEG and adds the path
 * to the adapter. The adapter observer then marks the section modified. The receiver is registered
 * from onAfterInject and on each attach, and unregistered on detach, with a flag preventing double
 * registration.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.question_grid)
public class GridQuestionView extends QuestionViewBase implements View.OnClickListener, Observer {
    /**
     * Passed to startActivityForResult so the activity can tell this camera request apart from its
     * other results.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Set by createImageFile just before the camera starts and cleared once the image is added, so
     * a broadcast with no capture pending adds nothing.
     */
    String currentImageFilePath = null;
    @ViewById GridView gridView;
    /**
     * Stays null until onAfterViews builds it; the receiver and validate both use it.
     */
    ImagesAdapter adapter = null;
    @App  AlphaApplication application;
    /**
     * Set on register and cleared on detach, so repeated attach calls register the receiver only
     * once.
     */
    private boolean imageReceiverRegistered;


    // Adds the captured image to the grid once it has been written.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(currentImageFilePath != null
                    && !currentImageFilePath.isEmpty()
                    && new File(currentImageFilePath).exists()) {
                adapter.add(saveTrimmedImage(currentImageFilePath));
                // Clearing the path means a repeated broadcast for the same capture does not add
                // the image twice.
                currentImageFilePath = null;
            }
        }
    };

    public GridQuestionView(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
    }

    /**
     * Decodes the photo at half size, scales it to 400x300, or 300x400 when taller than wide, and
     * writes it back over the same file as JPEG. For example, a 3264x2448 photo decodes to
     * 1632x1224 and is stored as 400x300. The returned path is the input path, even when writing
     * failed.
     */
    private String saveTrimmedImage(String imagePath) {

        int desiredImageWidth = 400;
        int desiredImageHeight = 300;

        // Initialize options for decoding the bitmap.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = true;
        // A sample size of 2 halves each dimension, so the decoded bitmap uses about a quarter of
        // the full-size memory.
        decodeOptions.inSampleSize = 2;

        Bitmap original = BitmapFactory.decodeFile(imagePath, decodeOptions);

        // The test is strict, so a square image keeps the 400x300 landscape size.
        if(original.getHeight() > original.getWidth()){
            desiredImageWidth = 300;
            desiredImageHeight = 400;
        }

        // Create a bitmap from the picture
        Bitmap resizedImage = Bitmap.createScaledBitmap(original, desiredImageWidth, desiredImageHeight, true);

        try {
            // Write the resized bitmap over the original file.
            FileOutputStream compressedStream = new FileOutputStream(imagePath);
            resizedImage.compress(Bitmap.CompressFormat.JPEG, 100, compressedStream);
            compressedStream.close();
        } catch (Exception e) {
            // The error is only logged, so the original file stays and the caller still adds its
            // path.
            logger.e(String.format("GridQuestionView: %s", e.getMessage()));
        }
        return imagePath;
    }

    @Override
    protected void onAfterInject() {
        // Registers before super.onAfterInject, so the receiver is in place before the rest of the
        // setup runs.
        registerImageReceiver();

        super.onAfterInject();
    }

    private void registerImageReceiver() {
        if (!imageReceiverRegistered) {
            // Register mMessageReceiver to receive messages.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                    new IntentFilter(XTractorBroadcastManager.REPORTS_IMAGE_CAPTURED));
            imageReceiverRegistered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A page swiped away and back is attached again; onAfterInject registered the first time.
        registerImageReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A discarded view stops receiving, so the broadcast manager no longer holds it.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        // Resetting the flag lets the next onAttachedToWindow register the receiver again.
        imageReceiverRegistered = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAfterViews() {
        adapter = new ImagesAdapter(reportViewModel, getContext());
        gridView.setAdapter(adapter);

        final Context context = getContext();

        // Any change to the adapter's images, such as an add from the receiver, marks the section
        // modified.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                raiseSectionModified();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Opens the tapped image in any app that handles ACTION_VIEW for image/jpeg, using
                // the context captured above.
                String imagePath = adapter.getItem(position).imageFilePath;

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/jpeg");
                context.startActivity(intent);
            }
        });

        // Set the minimum height from the display height.
        Point size = new Point();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        // Uses the display height minus 200 pixels; a 1920-pixel-high display gives a minimum
        // height of 1720. The cast needs the view's context to be an Activity.
        setMinimumHeight(size.y - 200);
    }

    @Override
    protected void onExtractionCompleted() {

    }

    @Override
    public ValidationInfo validate() {
        ValidationInfo info = new ValidationInfo();
        // The image count is both the valid count and the total, so an empty grid reports 0 of 0.
        info.validCount = info.total = adapter.getCount();
        return info;
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = String.format("image_%s", (new Date()).getTime());
        // The report path is joined directly to "images/", so it must end with a path separator
        // for the file to land in that folder.
        String imageFilePath = application.getApplicationReportPath() + "images/" + imageFileName + ".jpg";
        File image = new File(imageFilePath);
        // Guava's createParentDirs creates any missing folders and throws IOException if that
        // fails, which onClick catches.
        Files.createParentDirs(image);
        // Stores the absolute path before the camera starts, so the receiver knows which file to
        // wait for.
        currentImageFilePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onClick(View v) {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Activity rootActivity = (Activity)getContext();
        try{
            takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(createImageFile()));
            rootActivity.startActivityForResult(takePictureIntent,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
        catch (Exception ex) {
            // When the camera cannot be started, currentImageFilePath may already hold the new
            // path, and the next broadcast would add that file if it exists.
            logger.e(String.format("GridQuestionView: %s", ex.getMessage()));
        }
    }

}
