package com.galvovex.dps.core;
public class LoadingActivity { public static android.net.wifi.WifiManager wifi; }
