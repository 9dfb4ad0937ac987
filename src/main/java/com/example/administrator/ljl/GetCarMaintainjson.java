/*
 * Holds a car's maintenance data as six strings: planned mileage and time, previous date and
 * mileage, and remaining mileage and time. It has only getters and setters, with no parsing or
 * checks.
 */
package com.example.administrator.ljl;

class GetCarMaintainjson {
    /**
     * Numbers and dates stay as text, so callers must parse them before any arithmetic or
     * comparison.
     */
    private String PlanMileage;
    private String PlanTime;
    private String PreDateTime;
    private String PreMileage;
    private String RemainMileage;
    private String RemainTime;


    public String getRemainMileage() {
        return RemainMileage;
    }

    public void setRemainMileage(String remainMileage) {
        RemainMileage = remainMileage;
    }

    public String getRemainTime() {
        return RemainTime;
    }

    public void setRemainTime(String remainTime) {
        RemainTime = remainTime;
    }

    public String getPlanMileage() {
        return PlanMileage;
    }

    public void setPlanMileage(String planMileage) {
        PlanMileage = planMileage;
    }

    public String getPlanTime() {
        return PlanTime;
    }

    public void setPlanTime(String planTime) {
        PlanTime = planTime;
    }

    public String getPreDateTime() {
        return PreDateTime;
    }

    public void setPreDateTime(String preDateTime) {
        PreDateTime = preDateTime;
    }

    public String getPreMileage() {
        return PreMileage;
    }

    public void setPreMileage(String preMileage) {
        PreMileage = preMileage;
    }
}
