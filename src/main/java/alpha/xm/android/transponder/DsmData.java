/*
 * Holds one JSON section of a device's data as seven named lists of config values. Gson fills the
 * lists from the keys given in each @SerializedName. Every list starts empty, so a getter returns
 * an empty list rather than null unless a setter or deserialization stores null. DsmGeneralData
 * keeps one DsmData per section and reads from configValues by id, and it also reads the
 * rFThresholds list by position. Equality, hashing and text form are all derived by reflection
 * over these fields.
 */
package alpha.xm.android.transponder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DsmData implements Serializable {
    @Expose
    @SerializedName("Classes")
    private
    ConfigValueCollection classes = new ConfigValueCollection();
    /**
     * Filled from the JSON key "DivValues"; this is the list that DsmGeneralData searches by id
     * for model names, output readings and alarms.
     */
    @Expose
    @SerializedName("DivValues")
    private
    ConfigValueCollection configValues = new ConfigValueCollection();
    @Expose
    @SerializedName("Images")
    private
    ConfigValueCollection images = new ConfigValueCollection();
    /**
     * DsmGeneralData reads this list by position only, so the order of the entries matters here.
     */
    @Expose
    @SerializedName("RF_Thresholds")
    private
    ConfigValueCollection rFThresholds = new ConfigValueCollection();
    @Expose
    @SerializedName("Radio_Buttons")
    private
    ConfigValueCollection radioButtons = new ConfigValueCollection();
    @Expose
    @SerializedName("Set_Images")
    private
    ConfigValueCollection setImages = new ConfigValueCollection();
    @Expose
    @SerializedName("Set_Inputs")
    private
    ConfigValueCollection setInputs = new ConfigValueCollection();

    public ConfigValueCollection getClasses() {
        return classes;
    }

    public void setClasses(ConfigValueCollection classes) {
        this.classes = classes;
    }

    public ConfigValueCollection getConfigValues() {
        return configValues;
    }

    public void setConfigValues(ConfigValueCollection configValues) {
        this.configValues = configValues;
    }

    public ConfigValueCollection getImages() {
        return images;
    }

    public void setImages(ConfigValueCollection images) {
        this.images = images;
    }

    public ConfigValueCollection getRFThresholds() {
        return rFThresholds;
    }

    public void setRFThresholds(ConfigValueCollection rFThresholds) {
        this.rFThresholds = rFThresholds;
    }

    public ConfigValueCollection getRadioButtons() {
        return radioButtons;
    }

    public void setRadioButtons(ConfigValueCollection radioButtons) {
        this.radioButtons = radioButtons;
    }

    public ConfigValueCollection getSetImages() {
        return setImages;
    }

    public void setSetImages(ConfigValueCollection setImages) {
        this.setImages = setImages;
    }

    public ConfigValueCollection getSetInputs() {
        return setInputs;
    }

    public void setSetInputs(ConfigValueCollection setInputs) {
        this.setInputs = setInputs;
    }

    @Override
    public String toString() {
        // Reflection lists each of the seven lists, so the output grows with the data.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so two DsmData objects that are equal
        // always produce the same hash.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when every list is equal element by element, which relies on how ConfigValue
        // defines equals.
        return EqualsBuilder.reflectionEquals(this, other);
    }


}
