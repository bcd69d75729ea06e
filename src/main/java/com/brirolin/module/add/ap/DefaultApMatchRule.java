/*
 * Matches a network name by testing whether it starts with a fixed prefix, and treats a null name
 * as no match.
 */
package com.brirolin.module.add.ap;

@Deprecated
public class DefaultApMatchRule implements ApMatchRule {

    public String  apPrefix;

    public DefaultApMatchRule(String apPrefix) {
        this.apPrefix = apPrefix;
    }

    @Override
    public boolean match(String wifiSSID) {
        return wifiSSID != null && wifiSSID.startsWith(apPrefix);
    }
}
