package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * The gift list answer: each gift's name and its code.
 */
public class GiftListBean extends BaseData {

    private List<Gift> data;

    public List<Gift> getData() {
        return data;
    }

    public static class Gift {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
