/*
 * Loads field requirement settings from text lines of the form
 * commonId--->screenKey--->requirementType into a case-insensitive map keyed by common id, tagging
 * each entry with the user profile it was loaded for. Each Field is also an ActiveAndroid row in
 * the Fields table, and its requirement text is turned into a FieldState when asked for.
 */
package alpha.xm.android.configuration;

import alpha.xm.android.common.UserProfile;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@Table(name="Fields")
public class Field implements Serializable {
    @Column(name = "CommonId", index = true, unique = true, nocase = true)
    public String commonId;
    @Column(name = "ScreenKey")
    public String screenKey;
    @Column(name = "RequirementType")
    public String requirementType;

    @Column(name = "UserProfile")
    public UserProfile userProfile;
    @Column(name = "ProfileKey")
    public String profileKey;

    /**
     * getFieldState matches these constant names exactly against the requirement text.
     */
    public enum FieldState {
        NotSet,
        Unavailable,
        Required,
        Optional
    }

    /**
     * Each line yields one Field, and missing parts become empty strings, so an empty line gives a
     * Field whose common id is empty. When a common id appears twice, only the last line's Field
     * is kept. For example, 'Serial--->scrSerial--->Required' gives commonId 'Serial', screenKey
     * 'scrSerial' and a Required state. The reader is not closed here; the caller owns the stream.
     */
    public static CaseInsensitiveMap<String, Field> importConfig(InputStreamReader stream, UserProfile profile) throws Exception {
        BufferedReader buffreader = new BufferedReader(stream);
        CaseInsensitiveMap<String, Field> fieldsMap = new CaseInsensitiveMap<>();
        String line = null;
        while ((line = buffreader.readLine()) != null) {
            String[] parts = line.split("--->");
            Field config = new Field();
            String commonId = "", screenKey="", requirementType="";
            if(parts.length > 0) commonId = parts[0];
            if(parts.length > 1) screenKey = parts[1];
            if(parts.length > 2) requirementType = parts[2];
            config.setValues(commonId, screenKey, requirementType);
            config.userProfile = profile;
            fieldsMap.put(config.commonId.toLowerCase(), config);
        }

        return fieldsMap;
    }

    /**
     * A missing file throws from the FileInputStream constructor. The stream is closed even when
     * parsing throws.
     */
    public static CaseInsensitiveMap<String, Field> importConfig(String filePath, UserProfile profile) throws Exception {
        CaseInsensitiveMap<String, Field> map = null;
        InputStream instream = new FileInputStream(filePath);

        if (instream != null) {
            //prepare the file for access
            InputStreamReader inputreader = new InputStreamReader(instream);
            try {
                map = importConfig(inputreader, profile);
            } finally {
                instream.close();
            }
        }
        return map;
    }

    private void setValues(String commonId, String screenKey, String requirementType){
        this.commonId = commonId;
        this.screenKey = screenKey;
        this.requirementType = requirementType;
    }

    public String getCommonId() {
        return commonId;
    }

    public void setCommonId(String commonId) {
        this.commonId = commonId;
    }

    public String getScreenKey() {
        return screenKey;
    }

    public void setScreenKey(String screenKey) {
        this.screenKey = screenKey;
    }

    public String getRequirementType() {
        return requirementType;
    }

    public void setRequirementType(String requirementType) {
        this.requirementType = requirementType;
    }

    /**
     * The requirement text must spell a FieldState name with matching case. 'required' or an empty
     * string makes valueOf throw IllegalArgumentException, and null makes it throw
     * NullPointerException.
     */
    public Field.FieldState getFieldState(){
        return FieldState.valueOf(getRequirementType());
    }

    public boolean isRequired(){
        return getFieldState() == FieldState.Required;
    }

    @Override
    public String toString() {
        return this.commonId;
    }
}
