/*
 * Stores the patient record as strings in one private preferences file. Each instance keeps only a
 * context, and every call reopens the file by name, so separately created instances, as
 * MainActivity uses, share the same values. Keys never written read as null.
 */
package com.zalrilia.ptracking;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private SharedPref instance;
    private final String SharedPrefFileName = "lab";
    private Context _context;

    public SharedPref(Context context)
    {
        _context = context;
    }

    public void SaveKeyValue(String Key, String Value)
    {
        SharedPreferences MyPrefs = _context.getSharedPreferences(SharedPrefFileName, Context.MODE_PRIVATE);
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        MyPrefs.edit().putString(Key, Value).apply();
    }

    public String GetKeyValue(String Key)
    {
        SharedPreferences MyPrefs = _context.getSharedPreferences( SharedPrefFileName, Context.MODE_PRIVATE);
        return MyPrefs.getString(Key, null);
    }

    /**
     * Each field is applied in its own edit; a null argument removes that key, so a missing
     * location reads back as null.
     */
    public void saveUserData(String id, String name, String cnic, String phone, String latitude, String longitude) {
        SaveKeyValue("Id", id);
        SaveKeyValue("Name", name);
        SaveKeyValue("CNIC", cnic);
        SaveKeyValue("Phone", phone);
        SaveKeyValue("Latitude", latitude);
        SaveKeyValue("Longitude", longitude);
    }

    public String GetId() {
        return GetKeyValue("Id");
    }

    public String GetLatitude() {
        return GetKeyValue("Latitude");
    }

    public String GetLongitude() {
        return GetKeyValue("Longitude");
    }

    public String GetName() {
        return GetKeyValue("Name");
    }

    /**
     * saveUserData never writes FatherName, so this returns null unless another caller has stored
     * it.
     */
    public String GetFatherName() {
        return GetKeyValue("FatherName");
    }

    public String GetCNIC() {
        return GetKeyValue("CNIC");
    }

    public String GetPhone() {
        return GetKeyValue("Phone");
    }
}
