/*
 * Starts the InMobi SDK with the running cocos2d-x activity's context and a property ID supplied
 * by the caller.
 */
package com.Inmobi;

import com.inmobi.commons.InMobi;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InmobiAndroid {
    public static void init(String propertyID)
    {
        InMobi.initialize(Cocos2dxActivity.getContext(), propertyID);
    }
}
