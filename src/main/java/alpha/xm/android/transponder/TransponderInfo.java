/*
 * Pairs a detected transponder's family and detection result with its general data, whose type T
 * varies with the family. All three fields are final and set once in the constructor. Serializing
 * a reading works only when its T value is serializable too.
 */
package alpha.xm.android.transponder;

import java.io.Serializable;

/**
 * One reading of a detected transponder: its family, its detected type and its general data.
 */
public class TransponderInfo<T> implements Serializable {
    private final TransponderType transponderType;
    private final TypeOfTransponder typeOfTransponder;
    private final T transponderData;

    public TransponderInfo(TransponderType transponderType, TypeOfTransponder typeOfTransponder, T transponderData) {
        this.transponderType = transponderType;
        this.typeOfTransponder = typeOfTransponder;
        this.transponderData = transponderData;
    }

    public TransponderType getTransponderType() {
        return transponderType;
    }

    public TypeOfTransponder getTypeOfTransponder() {
        return typeOfTransponder;
    }

    public T getTransponderData() {
        return transponderData;
    }
}
