/*
 * Represents one stored answer: a key, a value of any type, and flags for extraction and error,
 * with all four fields marked @Expose for Gson. isAnswered treats a value whose string form is
 * empty as unanswered. equals can also compare an Answer against a raw value.
 */
package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import com.google.gson.annotations.Expose;

public class Answer extends XTBaseModel {

    @Expose
    boolean isError;

    @Expose
    String valueKey;
    @Expose
    Object value;
    @Expose
    boolean isExtracted;

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public Answer(String valueKey, Object value, Boolean isExtracted) {
        this.valueKey = valueKey;
        this.value = value;
        this.isExtracted = isExtracted;
    }

    public String getValueKey() {
        return valueKey;
    }

    public void setValueKey(String valueKey) {
        this.valueKey = valueKey;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean getIsExtracted() {
        return isExtracted;
    }

    public void setIsExtracted(boolean isExtracted) {
        this.isExtracted = isExtracted;
    }


    public boolean isError() {
        return isError;
    }

    /**
     * A null value counts as unanswered, and so does "" or any object whose toString is empty.
     */
    public boolean isAnswered() {
        return (this.value != null && !this.value.toString().isEmpty());
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    @Override
    public String toString() {
        return this.value != null ? this.value.toString() : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {return true;}
        if (!(other instanceof Answer))
        {
            // Lets an answer equal a bare value: an answer holding "YES" equals the string "YES".
            // The match works in one direction only, since "YES".equals(answer) is false.
            return (this.value != null && this.value.equals(other));
        }

        Answer that = (Answer) other;
        // isError plays no part in equality.
        if (this.isExtracted != that.isExtracted) {return false;}
        if (this.value != null ? !this.value.equals(that.value) : that.value != null) {return false;}
        if (this.valueKey != null ? !this.valueKey.equals(that.valueKey) : that.valueKey != null) {return false;}

        return true;
    }
}
