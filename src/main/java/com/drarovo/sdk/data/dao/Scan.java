package com.drarovo.sdk.data.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represent Scan. Scan is general
 * key-value model. Keys of field values start with "field_".
 * */
public class Scan extends HashMap<String,Object> {

    /**
     * The value is cast to String, so this throws a ClassCastException if the key holds another
     * type. It returns null if the key is absent.
     */
    public String getFieldValue(String fieldKey){
        return (String) get(fieldKey);
    }
    public List<String> getFieldsKeys(){
        List<String> keys = new ArrayList<>();
        for(String key : keySet()){
            // The prefix test ignores case, so "FIELD_a" counts as a field key. The key is
            // returned with its original casing.
            if(key.toLowerCase().startsWith("field_")){
                keys.add(key);
            }
        }
        return keys;
    }
    public String getSource(){
        return (String) get("source");
    }
    public String getSourceImage(){
        return (String) get("source_image");
    }
}
