package com.velvedex.ncw.datasource.definition;

/**
 * Holds the configuration information for a ncw data source 
 * cache
 * 
 */
public class NCWCacheConfigurationProperties {

        /** 
         * Whether the cache is enabled 
         */
        protected boolean _enabled = false;

        /** 
         * Whether the cache is enabled 
         */
        public boolean isEnabled() {
                return _enabled;
        }

        /** 
         * Whether the cache is enabled 
         */
        public void setEnabled(boolean enabled) {
                _enabled = enabled;
        }

        /** 
         * The maximum amount of time a results set can be
         * in the cache, without becoming invalid
         */
        protected long _maxAge = 60;

        /** 
         * @return the maximum amount of time a results set can be
         * in the cache, without becoming invalid
         */
        public long getMaxAge() {
                return _maxAge;
        }

        /** 
         * @param maxAge the maximum amount of time a results set can be
         * in the cache, without becoming invalid, in seconds
         */
        public void setMaxAge(long maxAge) {
                _maxAge = maxAge;
        }

        /** 
         * The time to sleep before the cache cleaner 
         * is invoked to remove invalid cache entries,
         * in seconds
         */
        protected long _cleanerSleepTime = 120;

        /** 
         * @return the time to sleep before the cache cleaner 
         * is invoked to remove invalid cache entries
         */
        public long getCleanerSleepTime() {
                return _cleanerSleepTime;
        }

        /** 
         * @param cleanerSleepTime the time to sleep before the 
         * cache cleaner is invoked to remove invalid cache entries
         */
        public void setCleanSleepTime(long cleanerSleepTime) {
                _cleanerSleepTime = cleanerSleepTime;
        }
}
