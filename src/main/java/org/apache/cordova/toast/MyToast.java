/*
 * Cordova plugin with two actions. getPinData sets an environment path on sdtVerify, decodes a
 * Base64 payload, passes it with the PIN bytes to an RZM implementation, and returns the result
 * Base64-encoded. getIdData appends the tail of a second string to a decoded Base64 payload and
 * returns it re-encoded.
 */
package org.apache.cordova.toast;

import android.util.Base64;

import com.example.sdtverify.sdtVerify;
import com.nfc.impl.RZMImpl;
import com.nfc.inter.RZM;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MyToast extends CordovaPlugin {

	/**
	 * The base CordovaPlugin routes these two forms to the CordovaArgs overload below, which
	 * handles the actions.
	 */
	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackContext) throws JSONException {
		return super.execute(action, rawArgs, callbackContext);
	}
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		return super.execute(action, args, callbackContext);
	}

	/**
	 * getPinData and getIdData return true. Every other action returns false.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
        if (action.equals("getPinData")) {
            String data = args.getString(0);
            String pin=args.getString(1);
            String envPath=args.getString(2);
    	    new sdtVerify();
    	    // Called on the class, so the path is in place before the RZM call below.
    	    sdtVerify.setEnvPath(envPath);
    	    byte[] bras=Base64.decode(data, Base64.DEFAULT);
    	    // Narrowed to short, so the length is exact only for payloads up to 32767 bytes.
    	    short iras_len = (short)bras.length;
    	    RZM rzm=new RZMImpl();
					bras = rzm.RZM_ShuRu(iras_len, bras,pin.getBytes());
    	    String pinData = Base64.encodeToString(bras, Base64.DEFAULT);
    	    callbackContext.success(pinData);
    	    return true;
        }
        else if(action.equals("getIdData")){
        	 String ctid = args.getString(0);
        	 String iras=args.getString(1);        	 
             byte[] bras=Base64.decode(ctid, Base64.DEFAULT);
             // only the trailing part of the index string (from offset 67) is appended
             String idcheck=iras.substring(67);
             byte[] byidcheck=idcheck.getBytes();
             bras= concatAll(bras,byidcheck);
             String iddata = Base64.encodeToString(bras, Base64.DEFAULT);
     	    callbackContext.success(iddata);
     	    return true;
        }
        return false;
	}
	/**
	 * Copies first into a zero-padded array of the combined length, then overwrites the tail with
	 * second; for example, {1,2} and {3} give {1,2,3}.
	 */
	public byte[] concatAll(byte[] first,byte[] second){
		byte[] result=Arrays.copyOf(first,first.length+second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
