/*
 * Stand-in for ACRA's advanced-scheduler plugin (ch.acra:acra-advanced-scheduler), which no
 * registry here serves: only the builder members the app calls. It holds the network condition
 * that crash reports wait for.
 */
package org.acra.config;

public class SchedulerConfigurationBuilder {
    private int requiresNetworkType;

    public SchedulerConfigurationBuilder withRequiresNetworkType(int networkType) {
        requiresNetworkType = networkType;
        return this;
    }

    public Configuration build() {
        final int networkType = requiresNetworkType;
        return new Configuration() {
            @Override
            public boolean enabled() {
                return true;
            }

            @Override
            public String toString() {
                return "SchedulerConfiguration(requiresNetworkType=" + networkType + ")";
            }
        };
    }
}
