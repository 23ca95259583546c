package com.caldatia.platform;

import com.caldatia.platform.content.response.UserLoginVerifyResponseContent;
import com.google.gson.Gson;

public abstract class OnUserLoginVerifyListener extends OnListenerBase{
	public abstract void finishLoginVerify(UserLoginVerifyResponseContent responseContent);
	
	void Process(String result){
		UserLoginVerifyResponseContent responseContent =new UserLoginVerifyResponseContent();
		if(checkResult(result, responseContent)){
			Gson gson=new Gson();
			responseContent=gson.fromJson(result, responseContent.getClass());
		}
		finishLoginVerify(responseContent);
	}
}
