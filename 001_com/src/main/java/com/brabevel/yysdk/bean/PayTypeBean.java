package com.brabevel.yysdk.bean;

/**
 * A pay method offered for an order: its name and icon URL.
 */
public class PayTypeBean {
    private String name;
    private String pic;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
