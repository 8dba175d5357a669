package com.zennolio.gamesdk.net.model;

/**
 * The argument of XxSDKCallBack.onExtension.
 */
public class ExtensionBean {
}
