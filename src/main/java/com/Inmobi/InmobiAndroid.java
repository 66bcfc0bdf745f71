package com.Inmobi;

public class InmobiAndroid {
    public static void init(String propertyID)
    {
    }
}
