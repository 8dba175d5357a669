package com.zennolio.gamesdk.net.model;

/**
 * The order answer and the pay status answer: the order's id, and status 1 once it is paid.
 */
public class OrderBean extends BaseData {

    private String order_id;
    private int status;

    public String getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }
}
