package com.seltafen.repository.data;

import java.io.Serializable;

/** A best result of an exercise: its tracker's two values (e.g. reps and weight). */
public class ExerciseMax implements Serializable {
    private Double value1;
    private Double value2;

    public ExerciseMax() {
    }

    public ExerciseMax(Double value1, Double value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public Double getValue1() { return value1; }

    public void setValue1(Double value1) { this.value1 = value1; }

    public Double getValue2() { return value2; }

    public void setValue2(Double value2) { this.value2 = value2; }

    /** Older records keep the result here instead of in the values. */
    private Integer reps;
    private Double maxWeight;
    private Double duration;

    public Integer getReps() { return reps; }

    public void setReps(Integer reps) { this.reps = reps; }

    public Double getMaxWeight() { return maxWeight; }

    public void setMaxWeight(Double maxWeight) { this.maxWeight = maxWeight; }

    public Double getDuration() { return duration; }

    public void setDuration(Double duration) { this.duration = duration; }

    /** The type of the second value, when the record has one. */
    private String sType;
    private Double pace;
    private Double meters;
    private Double cals;
    private Double distance;

    public String getSType() { return sType; }

    public void setSType(String sType) { this.sType = sType; }

    public Double getPace() { return pace; }

    public void setPace(Double pace) { this.pace = pace; }

    public Double getMeters() { return meters; }

    public void setMeters(Double meters) { this.meters = meters; }

    public Double getCals() { return cals; }

    public void setCals(Double cals) { this.cals = cals; }

    public Double getDistance() { return distance; }

    public void setDistance(Double distance) { this.distance = distance; }
}
