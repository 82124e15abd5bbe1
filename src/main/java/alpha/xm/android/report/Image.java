/*
 * Holds the file path of one report image; validate counts it as one valid item out of one,
 * whatever the path.
 */
package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import com.google.gson.annotations.Expose;

public class Image extends XTBaseModel {
    @Expose
    public String imageFilePath;

    public Image(String imageFilePath){
        this.imageFilePath = imageFilePath;
    }

    public ValidationInfo validate() {
        ValidationInfo info = new ValidationInfo();
        info.validCount = 1;
        info.total = 1;

        return info;
    }
}
