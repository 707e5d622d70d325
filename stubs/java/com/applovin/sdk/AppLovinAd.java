// Stand-in for an AppLovin ad: it carries nothing here.
package com.applovin.sdk;

public class AppLovinAd {
}
