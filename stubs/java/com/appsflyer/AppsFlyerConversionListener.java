// Stand-in for the AppsFlyer SDK (com.appsflyer): the attribution listener type that init takes (never called here; there is no attribution server).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
