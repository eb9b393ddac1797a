package com.seltafen.repository.components;

import org.json.JSONObject;

import java.util.HashMap;

/** A Firestore document as the app holds it: its id, its path and its data object. */
public interface Wrap {
    String getId();

    String getRemotePath();

    JSONObject toJSON();

    HashMap<String, Object> toHashMap();

    Object toDataObject();
}
