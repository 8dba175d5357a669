package com.zennolio.reportbus;

import com.zennolio.reportbus.util.UrlConfig;

/**
 * ReportBus's settings: debug turns on the library's log, skipSession is whether heartbeats start
 * skipped (ReportBus.skipSession changes it later), urlConfig holds the addresses. Events are sent
 * as they come and never held in memory, so skipMemoryCache changes nothing.
 */
public class BusDriver {

    final boolean debug;
    final boolean skipSession;
    final UrlConfig urlConfig;

    private BusDriver(Builder builder) {
        this.debug = builder.debug;
        this.skipSession = builder.skipSession;
        this.urlConfig = builder.urlConfig;
    }

    public static class Builder {

        private boolean debug;
        private boolean skipSession;
        private UrlConfig urlConfig;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder skipMemoryCache(boolean skipMemoryCache) {
            return this;
        }

        public Builder setSkipSession(boolean skipSession) {
            this.skipSession = skipSession;
            return this;
        }

        public Builder setUrlConfig(UrlConfig urlConfig) {
            this.urlConfig = urlConfig;
            return this;
        }

        public BusDriver build() {
            return new BusDriver(this);
        }
    }
}
