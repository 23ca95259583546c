/*
 * Parses the user-info-change response into a UserInfoChangeResponseContent and delivers it to
 * finishUserInfoChange. Strings that checkResult flags keep its error state, and all others are
 * replaced by the Gson-parsed object.
 */
package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.UserInfoChangeResponseContent;
import com.google.gson.Gson;

public abstract class OnUserInfoChangeListener extends OnListenerBase{
	public abstract void finishUserInfoChange(UserInfoChangeResponseContent responseContent);
	
	void Process(String result){
		UserInfoChangeResponseContent responseContent =new UserInfoChangeResponseContent();
		try{
			if(checkResult(result, responseContent)){
				Gson gson=new Gson();
				responseContent=gson.fromJson(result, responseContent.getClass());
			}
		}
		catch(Exception e)
		{
			// Parsing threw before the reassignment, so the untouched default instance is marked
			// with code 99 and still delivered.
			ResponseState responseState=ResponseState.GetDefaultState();
			responseState.setCode(99);
			responseState.setMsg("网络错误");
			responseContent.setState(responseState);
			if(result==null)Log.v("解析json报错", "");
			else	Log.v("解析json报错", result);
		}
		finishUserInfoChange(responseContent);
	}
}
