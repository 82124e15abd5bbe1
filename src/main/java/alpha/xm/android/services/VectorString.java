/*
 * Holds a SOAP array result as a list of strings. The SoapObject constructor keeps only primitive
 * children. The KvmSerializable methods let ksoap2 write the vector back as properties named
 * "string". toHashMap turns the strings into keys of empty answers.
 */
package alpha.xm.android.services;

import alpha.xm.android.report.Answer;
import alpha.xm.android.report.SortedAnswersCollection;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Array of strings from a SOAP response, in the order received; other kinds of children are
 * skipped.
 */
public class VectorString extends Vector<String> implements KvmSerializable
{

    public VectorString()
    {
    }

    public VectorString(SoapObject soapObject)
    {
        // A null response gives an empty vector instead of failing.
        if (soapObject == null)
            return;

        int size = soapObject.getPropertyCount();
        for (int i = 0; i < size; i++)
        {
            Object obj = soapObject.getProperty(i);
            // The exact-class test skips nulls and nested SoapObjects. For children [a, {object},
            // b] the vector holds ["a", "b"], so indexes no longer match the response's.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j = (SoapPrimitive) obj;
                add(j.toString());
            }
        }
    }

    /**
     * The strings as keys of empty answers, in this vector's order.
     */
    public SortedAnswersCollection toHashMap()
    {
        SortedAnswersCollection map = new SortedAnswersCollection();
        for (String key : this)
        {
            map.putAnswer(key, new Answer(key, null, false));
        }
        return map;
    }

    @Override
    public Object getProperty(int index)
    {
        return get(index);
    }

    @Override
    public int getPropertyCount()
    {
        return size();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
        // Every index is described the same way, as a string property named "string", whatever the
        // index.
        info.name = "string";
        info.type = PropertyInfo.STRING_CLASS;
    }

    @Override
    public void setProperty(int index, Object arg1)
    {
    }
}
