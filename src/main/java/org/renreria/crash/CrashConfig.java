/*
 * Holds crash-reporting settings built through the nested Builder: each Builder setter returns the
 * builder for chaining, and build() hands it to the constructor, which copies every field.
 * ZDCrash.init reads logging and tag from the config when it is called, so setters used on a built
 * config afterwards (such as setShowLog) do not change the Logger settings already applied unless
 * init runs again.
 */
package org.renreria.crash;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CrashConfig {

    private boolean showLog;
    private int platform;
    private String sdkVersion;
    private String tag;
    private HandleExceptionCallback handleExceptionCallback;
    private int sleepSecond;
    private String appId;
    /**
     * Both initializers here are always replaced, because the only constructor copies the
     * builder's channel and serverHost, including a null host.
     */
    private int channel = 0;
    private String serverHost = BaseService.SERVER_HOST;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppId(){
        return appId;
    }

    public String getServerHost() {
        return serverHost;
    }

    public CrashConfig(Builder builder) {
        this.showLog = builder.showLog;
        this.platform = builder.platform;
        this.sdkVersion = builder.sdkVersion;
        this.tag = builder.tag;
        this.handleExceptionCallback = builder.handleExceptionCallback;
        this.sleepSecond = builder.sleepSecond;
        this.appId = builder.appId;
        this.channel = builder.channel;
        this.serverHost = builder.serverHost;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public String getTag() {
        return tag;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public int getPlatform() {
        return platform;
    }

    public int getSleepSecond() {
        return sleepSecond;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getChannel() {
        return channel;
    }

    public void setHandleExceptionCallback(HandleExceptionCallback handleExceptionCallback){
        this.handleExceptionCallback = handleExceptionCallback;
    }

    public HandleExceptionCallback getHandleExceptionCallback(){
        return handleExceptionCallback;
    }

    /**
     * CLASS retention keeps this annotation out of runtime reflection; its constants are int codes
     * for the platform field.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Platform {

        int PLATFORM_TANWAN = 0x01;
        int PLATFORM_XINXIN = 0x02;
        int PLATFORM_WANZI = 0x03;
        int PLATFORM_BUER = 0x16;

    }

    public static class Builder {
        boolean showLog;
        private String sdkVersion;
        int platform;
        /**
         * Default tag; ZDCrash.init copies a tag to Logger.TAG only when it is non-empty.
         */
        private String tag = "CrashReport";
        public HandleExceptionCallback handleExceptionCallback;
        int sleepSecond;
        private String appId;
        private int channel;
        /**
         * Read from BaseService.SERVER_HOST when the Builder is created, so later changes to that
         * static do not reach an existing builder; setServerHost(null) stores null.
         */
        private String serverHost = BaseService.SERVER_HOST;

        public String getSdkVersion() {
            return sdkVersion;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setAppId(String appId){
            this.appId = appId;
            return this;
        }

        public Builder setServerHost(String host){
            this.serverHost = host;
            return this;
        }

        /**
         * 打印Log
         */
        public Builder showLog(boolean flag) {
            this.showLog = flag;
            return this;
        }

        /**
         * 打印Log并指定日志标签
         */
        public Builder showLog(boolean flag, String tag) {
            this.showLog = flag;
            // Replaces the default tag; a null or empty tag leaves Logger.TAG as it already was
            // when init runs.
            this.tag = tag;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setChannel(int type) {
            this.channel = type;
            return this;
        }

        public Builder setExceptionCallback(HandleExceptionCallback callback) {
            this.handleExceptionCallback = callback;
            return this;
        }

        /**
         * 设置延迟秒数
         */
        public Builder setSleepSecond(int sleepSecond) {
            // Stored as given with no range check; the default is 0.
            this.sleepSecond = sleepSecond;
            return this;
        }

        /**
         * Each call makes a new CrashConfig from the builder's current values, so one builder can
         * produce several configs.
         */
        public CrashConfig build() {
            return new CrashConfig(this);
        }


    }

}
