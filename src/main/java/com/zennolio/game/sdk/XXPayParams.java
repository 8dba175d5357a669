package com.zennolio.game.sdk;

/**
 * One payment: what is bought, its price, and the order the server made for it.
 */
public class XXPayParams {

    private String productId;
    private String productName;
    private int buyNum;
    private float price;
    private String payChannel;
    private String orderID;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public float getPrice() {
        return price;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
