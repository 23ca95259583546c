/*
 * Shared base for the response listeners. A subclass's Process receives the raw response string
 * and screens it with checkResult for the known error markers. It then turns the string into a
 * typed response object with Gson and passes that object to its own finish callback. The handler
 * given to setAsyncThreadHandler sits in a protected field so that subclasses can read request
 * state from it.
 */
package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResponseContentBase;
import com.caldatia.platform.content.response.ResponseState;
import com.google.gson.Gson;

abstract class OnListenerBase {
	protected AsyncThreadHandler asyncThreadHandler=null;
	void setAsyncThreadHandler(AsyncThreadHandler asyncThreadHandler){
		this.asyncThreadHandler=asyncThreadHandler;
	}
	AsyncThreadHandler getAsyncThreadHandler(){
		return this.asyncThreadHandler;
	}
	abstract void Process(String result);
	/**
	 * Answers false after writing a NETWORK_ERROR state (for "NetworkError" or an empty string) or
	 * an INPUT_ERROR state (for "inputError!") into the given content. Any other string, null
	 * included, answers true and leaves the content untouched.
	 */
	public boolean checkResult(String result,ResponseContentBase responseContent){
		ResponseState responseState=new ResponseState();
		if("NetworkError".equals(result) ||"".equals(result))	{
			responseState.setCode(ResponseState.NETWORK_ERROR);
			responseState.setMsg("网络错误");
			responseContent.setState(responseState);
		}
		else if("inputError!".equals(result)){
			responseState.setCode(ResponseState.INPUT_ERROR);
			responseState.setMsg("输入格式错误");
			responseContent.setState(responseState);
		}
		else return true;
		return false;
	}
	
	/** Answers the parsed content, or the given one with the error state when the result is no JSON. */
	public ResponseContentBase transResult(String result,ResponseContentBase responseContent){
		try{
			Gson gson=new Gson();
			// The parsed object is a new instance of the argument's runtime class, so callers may
			// cast it back to the subtype they passed in; on failure the original argument gets
			// the code 99 state and is returned.
			responseContent=gson.fromJson(result, responseContent.getClass());
		}
		catch(Exception e)
		{
			ResponseState responseState=ResponseState.GetDefaultState();
			responseState.setCode(99);
			responseState.setMsg("网络错误");
			responseContent.setState(responseState);
			if(result==null)Log.v("解析json报错", "");
			else	Log.v("解析json报错", result);
		}
		return responseContent;
	}
}
