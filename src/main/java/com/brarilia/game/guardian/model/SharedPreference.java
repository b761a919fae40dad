/*
 * Plain holder of three strings set through setters, all null until set; the value is kept as text
 * whatever the type. SharedPreferenceArrayAdapter shows the key over "type: value".
 */
package com.brarilia.game.guardian.model;

/**
 * One entry of a shared preference file: its key, its type
 * (the element name: string, int, long, float or boolean) and its value.
 */
public class SharedPreference {

    private String key;
    private String type;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
