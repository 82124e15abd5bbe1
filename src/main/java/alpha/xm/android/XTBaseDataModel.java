package alpha.xm.android;

import com.activeandroid.Model;

import java.io.Serializable;

/**
 * Base of the models stored as rows. A subclass fills its derived columns in onBeforeSave;
 * saveCommit runs it and then writes the row.
 */
public abstract class XTBaseDataModel extends Model implements Serializable {

    /**
     * Returning false stops saveCommit before the row is written.
     */
    protected boolean onBeforeSave() {
        return true;
    }

    /**
     * True when the row was written.
     */
    public boolean saveCommit() {
        if (!onBeforeSave()) {
            return false;
        }
        return save() != null;
    }
}
