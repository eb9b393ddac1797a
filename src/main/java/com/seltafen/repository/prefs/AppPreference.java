package com.seltafen.repository.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.koin.java.KoinJavaComponent;

/** The app's settings in SharedPreferences; an unset choice reads as null. */
public class AppPreference {
    private final SharedPreferences prefs;

    public AppPreference(Context context) {
        prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    /** The preferences of the running app (its Context comes from Koin). */
    public static AppPreference get() {
        return new AppPreference(KoinJavaComponent.get(Context.class));
    }

    private Boolean getFlag(String key) {
        return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
    }

    private void setFlag(String key, Boolean value) {
        if (value == null) prefs.edit().remove(key).apply();
        else prefs.edit().putBoolean(key, value).apply();
    }

    public String getUserId() { return prefs.getString("userId", null); }

    public void setUserId(String value) { prefs.edit().putString("userId", value).apply(); }

    /** The trainer (company) id; until one is stored, the setting trainer.id (a start-command setting). */
    public String getTrainerId() { return prefs.getString("trainerId", System.getProperty("trainer.id")); }

    public void setTrainerId(String value) { prefs.edit().putString("trainerId", value).apply(); }

    public boolean isCommonApp() { return prefs.getBoolean("isCommonApp", false); }

    public void setCommonApp(boolean value) { prefs.edit().putBoolean("isCommonApp", value).apply(); }

    public boolean isImmersiveModeEnabled() { return prefs.getBoolean("immersiveMode", false); }

    public void setImmersiveModeEnabled(boolean value) { prefs.edit().putBoolean("immersiveMode", value).apply(); }

    public Boolean getStartsInListMode() { return getFlag("startsInListMode"); }

    public void setStartsInListMode(Boolean value) { setFlag("startsInListMode", value); }

    public Boolean getAdvanceMode() { return getFlag("advanceMode"); }

    public void setAdvanceMode(Boolean value) { setFlag("advanceMode", value); }

    public Boolean getAutoScrollEnabled() { return getFlag("autoScrollEnabled"); }

    public void setAutoScrollEnabled(Boolean value) { setFlag("autoScrollEnabled", value); }

    public Boolean getVideoMute() { return getFlag("videoMute"); }

    public void setVideoMute(Boolean value) { setFlag("videoMute", value); }

    public Boolean getPrepTime() { return getFlag("prepTime"); }

    public void setPrepTime(Boolean value) { setFlag("prepTime", value); }

    public boolean getBgMusic() { return prefs.getBoolean("bgMusic", true); }

    public void setBgMusic(boolean value) { prefs.edit().putBoolean("bgMusic", value).apply(); }

    public boolean getShowVideo() { return prefs.getBoolean("showVideo", true); }

    public void setShowVideo(boolean value) { prefs.edit().putBoolean("showVideo", value).apply(); }

    public Boolean getLogRepWeight() { return getFlag("logRepWeight"); }

    public void setLogRepWeight(Boolean value) { setFlag("logRepWeight", value); }

    public Boolean getTtsEnabled() { return getFlag("ttsEnabled"); }

    public void setTtsEnabled(Boolean value) { setFlag("ttsEnabled", value); }

    public Boolean getExerciseDing() { return getFlag("exerciseDing"); }

    public void setExerciseDing(Boolean value) { setFlag("exerciseDing", value); }
}
