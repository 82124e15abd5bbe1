package alpha.xm.android.viewmodels;

import alpha.xm.android.XTBaseDataModel;

import java.io.Serializable;
import java.util.Observable;

/**
 * Wraps one stored model for the screens and tells its observers when it changes.
 */
public abstract class XTBaseViewModel<T extends XTBaseDataModel> extends Observable implements Serializable {

    /**
     * Not serialized: the view model travels in fragment arguments, which are parcelled when the
     * activity saves its state (as when the camera opens), and a model's answers may hold values
     * that are not Serializable. The row is read again by id.
     */
    protected transient T model;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    /**
     * Tells the observers that the model changed.
     */
    protected void raiseModified() {
        setChanged();
        notifyObservers();
    }

    /**
     * Reads the model with this row id.
     */
    public abstract boolean load(long id);

    /**
     * Removes the model's row; false when there is no model.
     */
    public boolean delete() {
        if (model == null) {
            return false;
        }
        model.delete();
        return true;
    }
}
