/*
 * Stores and reads typed values in the app's private preferences file under caller-given keys,
 * plus a use counter kept under its own key. Writes go through commit, which saves synchronously;
 * reads return the given default when the key is absent.
 */
package com.melrizo.ladictionary;

import android.content.Context;
import android.content.SharedPreferences;

public class clsSharedPreferences {
    private String strPreferences = "LA-Preferences";
    private String strUsetTime = "LA-UseTime";

    private Context cntContext;
    private SharedPreferences sprSetting;

    public clsSharedPreferences(Context act) {
        cntContext = act;
        // MODE_PRIVATE limits the preferences file to this app.
        sprSetting = cntContext.getSharedPreferences(strPreferences, Context.MODE_PRIVATE);
    }

    public boolean fncWriteBoolean(String strBasic, boolean blnVariable) {
        SharedPreferences.Editor setSharedPrefferences = sprSetting.edit();
        setSharedPrefferences.putBoolean(strBasic, blnVariable);
        // commit writes synchronously, so the value is saved before the method returns true.
        setSharedPrefferences.commit();
        return true;
    }

    public boolean fncWriteString(String strBasic, String strVariable) {
        SharedPreferences.Editor setSharedPrefferences = sprSetting.edit();
        setSharedPrefferences.putString(strBasic, strVariable);
        setSharedPrefferences.commit();
        return true;
    }

    public boolean fncWriteInt(String strBasic, int intVariable) {
        SharedPreferences.Editor setSharedPrefferences = sprSetting.edit();
        setSharedPrefferences.putInt(strBasic, intVariable);
        setSharedPrefferences.commit();
        return true;
    }

    public boolean fncWriteDouble(String strBasic, double dblVariable) {
        SharedPreferences.Editor setSharedPrefferences = sprSetting.edit();
        // Preferences have no double type, so the 64-bit pattern is stored as a long;
        // fncReadDouble converts it back, so writing 0.1 reads back exactly 0.1.
        setSharedPrefferences.putLong(strBasic, Double.doubleToRawLongBits(dblVariable));
        setSharedPrefferences.commit();
        return true;
    }

    public boolean fncReadBoolean(String strBasic, boolean blnVariable) {
        return sprSetting.getBoolean(strBasic, blnVariable);
    }

    public String fncReadString(String strBasic, String strVariable) {
        return sprSetting.getString(strBasic, strVariable);
    }

    public int fncReadInt(String strBasic, int intVariable) {
        return sprSetting.getInt(strBasic, intVariable);
    }

    public double fncReadDouble(String strBasic, double dblVariable) {
        // The default is encoded the same way, so a missing key returns dblVariable unchanged.
        return Double.longBitsToDouble(sprSetting.getLong(strBasic, Double.doubleToLongBits(dblVariable)));
    }

    /**
     * Reads the counter (0 if never written), adds one and saves it; the first call returns 1, the
     * next returns 2.
     */
    public int fncAumentUseTime(){
        int intCurrentTime = this.fncReadInt(strUsetTime,0) + 1;
        this.fncWriteInt(strUsetTime,intCurrentTime);
        return intCurrentTime;
    }
}
