package com.sydalor.repairs.main.api;

/**
 * One form parameter of a POST request; Function.postRequest signs the values.
 */
public class Param {
    public String name, value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
