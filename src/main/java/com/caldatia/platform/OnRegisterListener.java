/*
 * Parses the registration response into a ResponseRegister for finishRegister. checkResult errors
 * are passed on as set, and accepted strings are replaced by the parsed object.
 */
package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResponseRegister;
import com.caldatia.platform.content.response.ResponseState;
import com.google.gson.Gson;

public abstract class OnRegisterListener extends OnListenerBase{
	public abstract void finishRegister(ResponseRegister responseContent);
	
	void Process(String result){
		ResponseRegister responseContent=new ResponseRegister();
		try{
			if(checkResult(result, responseContent)){
				Gson gson=new Gson();
				responseContent=gson.fromJson(result, responseContent.getClass());
			}
		}
		catch(Exception e)
		{
			// The assignment never happened, so finishRegister still gets the non-null default
			// instance, now carrying code 99.
			ResponseState responseState=ResponseState.GetDefaultState();
			responseState.setCode(99);
			responseState.setMsg("网络错误");
			responseContent.setState(responseState);
			if(result==null)Log.v("解析json报错", "");
			else	Log.v("解析json报错", result);
		}
		finishRegister(responseContent);
	}
}
