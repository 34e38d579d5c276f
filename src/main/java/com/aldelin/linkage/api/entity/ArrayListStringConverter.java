/*
 * Lets greenDAO store an ArrayList of strings in one column as a comma-joined string and split it
 * back when read.
 */
package com.aldelin.linkage.api.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ArrayListStringConverter implements PropertyConverter<ArrayList<String>, String> {
    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        ArrayList<String> strings;
        if (TextUtils.isEmpty(databaseValue)) {
            strings = null;
        } else {
            strings = new ArrayList<>();
            Collections.addAll(strings, databaseValue.split(","));
        }
        return strings;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        return entityProperty == null ? null : TextUtils.join(",", entityProperty);
    }
}
