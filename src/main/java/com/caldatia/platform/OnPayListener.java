/*
 * Carries a purchase through two stages. The server's order response is screened and parsed into
 * RspBuilderOrder. On SUCCESS, an RSA-signed transdata request is built from the order data and
 * the PayData held by the async handler, then passed to FenteNix.startPay. The SDK's result
 * callback maps its result code to a ResponseState, verifying the returned signature on success,
 * and reports through finishPay. Failures before the SDK call report through finishPay at once
 * from Process.
 */
package com.caldatia.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.caldatia.platform.content.post.PayData;
import com.caldatia.platform.content.response.PayResponseContent;
import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.RspBuilderOrder;
import com.caldatia.platform.content.response.RspBuilderOrderData;
import com.google.gson.Gson;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class OnPayListener extends OnListenerBase{
	public abstract void finishPay(PayResponseContent responseContent);
	static Boolean hasInit=false;
	void Process(String result){
		final RspBuilderOrder rspBuilderOrder=new RspBuilderOrder();
		// When this is false, the error state lives in the unparsed rspBuilderOrder, which the
		// else branch at the end forwards together with its id and sign.
		if(checkResult(result, rspBuilderOrder)){
			Gson gson=new Gson();
			// Declared final so the anonymous callback can read it; the catch returns, so the
			// variable is definitely assigned after the try.
			final RspBuilderOrder rspBuilderOrder2;
			try{
				rspBuilderOrder2=gson.fromJson(result, rspBuilderOrder.getClass());
			}
			catch(Exception e){
				ResponseState responseState=ResponseState.GetDefaultState();
				responseState.setCode(99);
				responseState.setMsg("网络错误");
				// This result carries only the code 99 state, with no id or sign, and the return
				// skips the SUCCESS check.
				PayResponseContent payResponseContent=new PayResponseContent();
				payResponseContent.setState(responseState);
				Log.v("解析json报错", result);
				finishPay(payResponseContent);
				return;
			}
			// Only SUCCESS goes on to the SDK; any other server code is forwarded unchanged by the
			// else branch.
			if(rspBuilderOrder2.getState().getCode()==ResponseState.SUCCESS){
    			// The handler's state must be the PayData for this payment, or the cast throws.
    			PayData payData=(PayData)this.asyncThreadHandler.getState();
    			String ibAppID=rspBuilderOrder2.getData().getIbAppID();
    			String ibAppKey=rspBuilderOrder2.getData().getIbAppKey();
    			Activity activity=this.asyncThreadHandler.getActivity();
    			String requestData=BuildPayRequest(rspBuilderOrder2.getData(), payData, ibAppID);
    			
    			Log.d("回调地址",requestData);
        		Log.d("OnPayListener", "开始支付");
                // Process returns once startPay is called; finishPay for this path runs later,
                // from onPayResult.
                FenteNix.startPay(activity, requestData, new IPayResultCallback() {
                    @Override
                    public void onPayResult(int resultCode, String signValue, String resultInfo) {
                    	PayResponseContent payResponseContent=new PayResponseContent();
            			// The id and sign are copied from the order response so the caller can
            			// match the result to its order.
            			payResponseContent.setId(rspBuilderOrder2.getId());
            			payResponseContent.setSign(rspBuilderOrder2.getSign());
            			ResponseState state=new ResponseState();
                        // Code 0 leads to signature verification, and code 2 becomes CANCEL_PAY.
                        // Any other code becomes OTHER_ERROR with the message resultInfo + "," +
                        // resultCode; for example, "timeout" with code 5 gives "timeout,5".
                        switch (resultCode) {
                            case 0:
                            	state=dealPaySuccess(signValue);
                            	payResponseContent.setState(state);
                                break;
                            case 2:
                            	state.setCode(ResponseState.CANCEL_PAY);
                            	state.setMsg("取消支付");
                                break;
                            default:
                            	state.setCode(ResponseState.OTHER_ERROR);
                            	state.setMsg(resultInfo+","+resultCode);
                                break;
                        }
            			// Set after the switch so the CANCEL_PAY and OTHER_ERROR states, which the
            			// switch only builds, also reach the result.
            			payResponseContent.setState(state);
                		finishPay(payResponseContent);
                    }
                    /**
                     * 校验支付成功后返回的签名信息
                     *
                     * @param signInfo 支付成功后返回的结果数据
                     */
                    private ResponseState dealPaySuccess(String signInfo) {
                    	ResponseState state=new ResponseState();
                        // Null or empty sign data gives SIGN_ERROR without any attempt to verify.
                        if (TextUtils.isEmpty(signInfo)) {
                        	state.setCode(ResponseState.SIGN_ERROR);
            				state.setMsg("支付完成，但是签名值为空!");
                            return state;
                        }
                        boolean verifyResult;
                        try {
                            verifyResult = signCpPaySuccessInfo(signInfo);
                        } catch (Exception e) {
                            verifyResult = false;
                        }
                        if (verifyResult) {
                        	state.setCode(ResponseState.SUCCESS);
                			state.setMsg("支付成功!");
                		} else {
                			state.setCode(ResponseState.SIGN_ERROR);
                			state.setMsg("支付完成，但是签名错误!");
                		}
                        return state;
					}

					/**
                     * 验签：拆分出transdata、sign和signtype，用公钥校验RSA签名
                     * @param signInfo 支付成功后返回的结果数据
                     * @return true, 签名类型为RSA且验签通过
                     * @throws Exception
                     */
                    private boolean signCpPaySuccessInfo(String signInfo) throws Exception {
                    	// Expects the shape that BuildPayRequest produces: 10 is the length of
                    	// "transdata=", 6 of "&sign=" and 10 of "&signtype=". For
                    	// "transdata=a&sign=b&signtype=RSA", index2 is 11, so s1 = "a"; index3 is
                    	// 18, so s2 = substring(17,18) = "b"; s3 = substring(28) = "RSA".
                    	int index2=signInfo.indexOf("&sign=");
                  	  	String s1=URLDecoder.decode(signInfo.substring(10, index2));
                  	  	
                  	  	int index3=signInfo.indexOf("&signtype=");
                  	  	String s2=URLDecoder.decode(signInfo.substring(index2+6, index3));
                  	  	String s3=signInfo.substring(index3+10);
                   
                  	  	// Only the exact, case-sensitive "RSA" proceeds to verification.
                  	  	if(!s3.equals("RSA"))return false;
               	        // Checks the decoded signature s2 over the decoded transdata s1 with
               	        // GameSDK.ibPublicKey.
               	        boolean result=RSAHelper.verify(s1, GameSDK.ibPublicKey, s2);
               	        return result;
                    }
                });
			}
			else{
				PayResponseContent payResponseContent=new PayResponseContent();
    			payResponseContent.setId(rspBuilderOrder2.getId());
    			payResponseContent.setSign(rspBuilderOrder2.getSign());
    			payResponseContent.setState(rspBuilderOrder2.getState());
        		finishPay(payResponseContent);
			}
    	}
		else{
			PayResponseContent payResponseContent=new PayResponseContent();
			payResponseContent.setId(rspBuilderOrder.getId());
			payResponseContent.setSign(rspBuilderOrder.getSign());
			payResponseContent.setState(rspBuilderOrder.getState());
    		finishPay(payResponseContent);
		}
	}
	
	/**
	 * Builds the transdata JSON, signs it with GameSDK.ibPrivateKey and returns the query string
	 * for startPay. If building the JSON fails, transdata stays empty; if signing fails, sign
	 * stays empty; the string keeps the same shape either way.
	 */
	private String BuildPayRequest(RspBuilderOrderData rspOrderData, PayData payData,String appid) {
        String transdata = "";
        String sign = "";
        String signtype = "RSA";
        JSONObject object=new JSONObject();
        try {
			object.put("appid",appid);
			object.put("waresid", payData.getWaresid());
			// The ""+ prefix turns the order id and user id into JSON strings whatever their type;
			// cpprivateinfo joins cpid and gameid with a comma.
			object.put("cporderid", ""+rspOrderData.getOrderId());
	        object.put("appuserid", ""+payData.getUserId());
	        object.put("price", payData.getPrice());
	        object.put("currency", "RMB");
	        object.put("cpprivateinfo",GameSDK.cpid+","+GameSDK.gameid);
            transdata=object.toString();    
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
        	sign = RSAHelper.signForPKCS1(transdata, GameSDK.ibPrivateKey);
            
        } catch (Exception e) {
        }
        // Both values are URL-encoded so that any & or = inside them cannot be taken for the
        // separators that signCpPaySuccessInfo splits on.
        return "transdata=" + URLEncoder.encode(transdata) + "&sign=" + URLEncoder.encode(sign) + "&signtype=" + signtype;
    }
}
