/*
 * Reads the server's JSON replies: a "success" flag, members of the "return_info" object, and the
 * data dictionary list. The dictionary parser flattens each "paramtypes" entry and its
 * "TSysParams" array into one DicDataModel per param, copying the type fields into every model, as
 * in the sample below the class.
 */
package com.allario.bx.util;

import android.util.Log;

import com.allario.bx.model.DicDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static boolean getSuccessResult(String strjson) throws JSONException {
		JSONObject jsonObject = new JSONObject(strjson);
		// optString yields "true" for both a boolean true and the string "true", and "" for a
		// missing key, which counts as failure; invalid JSON throws instead.
		String success = jsonObject.optString("success"); 
		boolean isSuccessful = false;
		
		if(success.equals("true"))
			isSuccessful = true;
		else 
			isSuccessful = false;
		
		return isSuccessful;
	}
	public static String getRetrurnInfoStrObject(String strjson, String objName)throws JSONException{
		JSONObject jsonObject = new JSONObject(strjson); 
		Log.i("json",jsonObject.getJSONObject("return_info").optString(objName));
		// A JSON null member reads as "null" through optString and is returned as that literal;
		// any other value must be an object, or getJSONObject throws JSONException.
		if(jsonObject.getJSONObject("return_info").optString(objName).equals("null")){
		return "null";
		}else{
		return jsonObject.getJSONObject("return_info").getJSONObject(objName).toString();
		}
	}
	public static String getRetrunInfoStrArray(String strjson, String objName)throws JSONException{
		JSONObject jsonObject = new JSONObject(strjson); 
		// Throws JSONException when return_info or the named array is missing; the array comes
		// back re-serialised as a string.
		return jsonObject.getJSONObject("return_info").getJSONArray(objName).toString();
	}
	public static List<DicDataModel> paraseDicData(String strjson){
		List<DicDataModel> dataModels = new ArrayList<DicDataModel>() ;
        JSONObject jsonobj = null ;
        try {
        	jsonobj = new JSONObject(strjson);
        	JSONObject returninfoJSONObj = jsonobj.getJSONObject("return_info") ; 
        	JSONArray jsArrayTypes = returninfoJSONObj.getJSONArray("paramtypes") ;
        	// For the sample below, one type with four params gives four models, each carrying
        	// paramTypeType "Expensetype".
        	for(int i=0;i<jsArrayTypes.length();i++){
        		JSONObject jsTypeObj = jsArrayTypes.getJSONObject(i) ;  // 每一个数据字典的对象
        		String paramTypeType = jsTypeObj.optString("paramTypeType") ;
        		String paramTypeValue = jsTypeObj.optString("paramTypeValue") ;
        		JSONArray paraDataObjJsonArray = jsTypeObj.getJSONArray("TSysParams") ; 
        		for(int j=0;j<paraDataObjJsonArray.length();j++){
        			JSONObject paramDataObjJsonObject = paraDataObjJsonArray.getJSONObject(j) ; 
        			String paramValue = paramDataObjJsonObject.optString("paramValue") ; 
        			String paramCode =  paramDataObjJsonObject.optString("paramCode") ;
        			DicDataModel model = new DicDataModel() ; 
        			model.setParamCode(paramCode);
        			model.setParamTypeType(paramTypeType);
        			model.setParamTypeValue(paramTypeValue);
        			model.setParamValue(paramValue);
        			dataModels.add(model) ;
        		}
        	}
		} catch (JSONException e) {
			Log.i("coder", "paraseDicData e:" + e.toString()) ;
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog() ;
		}
      return dataModels ;
	}

}


/*
 * 基本属性
 * "paramtypes" : [
			    		{
			    			"paramTypeType" : "Expensetype",
			    		    "paramTypeValue" : "费用明细",
			    		    "TSysParams" : [
							        {
							        	"paramCode" : "C0001" ,
							        	"paramValue" : "差旅费"
							        },
							        {
							        	"paramCode" : "C0002" ,
							        	"paramValue" : "JA02"
							        },
							        {
							        	"paramCode" : "C0003" ,
							        	"paramValue" : "JA02"
							        },
							        {	
							        	"paramCode" : "C0004" ,
							        	"paramValue" : "JA02"
							        }
							]
			    		}
			    	]
 * 
 */
