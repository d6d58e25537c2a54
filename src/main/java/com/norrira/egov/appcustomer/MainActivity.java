/*
 * Starts the Cordova app. Once the activity is created, it initialises the core library and
 * DbOperations with this activity, then loads the start page.
 */
package com.norrira.egov.appcustomer;

import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.conversation.DbOperations;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JCoreInterface.init(this);
        DbOperations.init(this);
        loadUrl(launchUrl);
    }
}
