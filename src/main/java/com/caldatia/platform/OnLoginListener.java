/*
 * Turns the login response into a UserLoginResponseContent for finishLogin. Rejected strings pass
 * on the error state that checkResult sets, accepted strings are replaced by the Gson-parsed
 * object, and a parse exception leaves the default instance carrying code 99.
 */
package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.UserLoginResponseContent;
import com.google.gson.Gson;

public abstract class OnLoginListener extends OnListenerBase{
	public abstract void finishLogin(UserLoginResponseContent responseContent);
	
	void Process(String result){
		UserLoginResponseContent responseContent =new UserLoginResponseContent();
		try{
			if(checkResult(result, responseContent)){
				Gson gson=new Gson();
				// Reassigns the local, so the default instance is dropped and finishLogin receives
				// the parsed object instead.
				responseContent=gson.fromJson(result, responseContent.getClass());
			}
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
		finishLogin(responseContent);
	}
}
