/*
 * Holds the coupon list answer: a list of coupons, each with a name and a money value kept as
 * text.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * The coupon list answer: each coupon's name and value.
 */
public class CouponListBean extends BaseData {

    /**
     * Stays null unless the parsed answer filled it.
     */
    private List<Coupon> data;

    public List<Coupon> getData() {
        return data;
    }

    public static class Coupon {
        private String name;
        private String money;

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }
    }
}
