package com.seltafen.repository.data;

/** How an exercise's results are recorded; the value is the record's key. */
public enum ExerciseType {
    REPS_W_WEIGHT("reps_w_weight"),
    REPS("reps"),
    WEIGHT("weight"),
    DURATION("duration"),
    DISTANCE("distance"),
    METERS("meters"),
    CALS("cals");

    private final String value;

    ExerciseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
