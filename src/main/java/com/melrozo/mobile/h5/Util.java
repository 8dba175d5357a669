package com.melrozo.mobile.h5;

import android.net.Uri;

import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.utils.DataUtil;

public class Util {

    /**
     * The game address from the init answer with the user's uid, name and token as query
     * parameters.
     */
    public static String getUrl(XxUser xxUser) {
        return Uri.parse(DataUtil.getInstance().getInitConfig().getGameUrl()).buildUpon()
                .appendQueryParameter("uid", xxUser.getUserID())
                .appendQueryParameter("uname", xxUser.getUserName())
                .appendQueryParameter("token", xxUser.getToken())
                .build().toString();
    }
}
