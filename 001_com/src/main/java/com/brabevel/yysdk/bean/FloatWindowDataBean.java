package com.brabevel.yysdk.bean;

/**
 * A name and value row of the floating window's details.
 */
public class FloatWindowDataBean {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
