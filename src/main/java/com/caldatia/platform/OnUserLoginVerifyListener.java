package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.UserLoginVerifyResponseContent;
import com.google.gson.Gson;

public abstract class OnUserLoginVerifyListener extends OnListenerBase{
	public abstract void finishLoginVerify(UserLoginVerifyResponseContent responseContent);
	
	void Process(String result){
		UserLoginVerifyResponseContent responseContent =new UserLoginVerifyResponseContent();
		try{
			if(checkResult(result, responseContent)){
				Gson gson=new Gson();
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
		finishLoginVerify(responseContent);
	}
}
