/*
 * Holds an advert's reward name and amount, and renders it as JSON for the game page or as
 * readable text for logs.
 */
package com.zennolio.advert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an advert grants: a name and an amount.
 */
public class XXReward {

    private String name;
    private int amount;

    public XXReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    /**
     * With the built-in advert's reward this gives {"name":"coin","amount":10}; a null name leaves
     * the key out, because JSONObject.put drops a key whose value is null.
     */
    public String toJsonStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "XXReward{name=" + name + ", amount=" + amount + "}";
    }
}
