/*
 * Serializable holder for one collection summary: a total weight, start and end times kept as
 * text, a department, a duty user and five further numeric values. It has no Gson annotations, so
 * any JSON mapping would use the field names as they are.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CollectionData implements Serializable {

    public double getSum_weight() {
        return sum_weight;
    }

    public void setSum_weight(double sum_weight) {
        this.sum_weight = sum_weight;
    }

    /**
     * A double defaults to 0.0, so an unset total reads as zero rather than as missing.
     */
    private double sum_weight;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDuty_user() {
        return duty_user;
    }

    public void setDuty_user(String duty_user) {
        this.duty_user = duty_user;
    }

    /**
     * Times are plain strings, and nothing here parses them or checks their order.
     */
    private String start_time;
    private String end_time;
    private String department;
    private String duty_user;

    public double getData_one() {
        return data_one;
    }

    public void setData_one(double data_one) {
        this.data_one = data_one;
    }

    public double getData_two() {
        return data_two;
    }

    public void setData_two(double data_two) {
        this.data_two = data_two;
    }

    public double getData_three() {
        return data_three;
    }

    public void setData_three(double data_three) {
        this.data_three = data_three;
    }

    public double getData_four() {
        return data_four;
    }

    public void setData_four(double data_four) {
        this.data_four = data_four;
    }

    public double getData_five() {
        return data_five;
    }

    public void setData_five(double data_five) {
        this.data_five = data_five;
    }

    /**
     * Five values declared on one line. Like sum_weight, each starts at 0.0.
     */
    private double data_one,data_two,data_three,data_four,data_five;


}
