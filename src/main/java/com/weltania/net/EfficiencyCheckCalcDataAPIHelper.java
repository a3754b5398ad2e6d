/*
 * Uploads one EfficiencyCheck as JSON and reads the server's reply as a flat map of string to
 * string. The upload counts as successful only when the map's "ReplyId" entry equals the string
 * "1". Any non-zero status from doPost, or a reply that cannot be parsed into such a map, leaves
 * the result at UPLOAD_DATA_FAILED.
 */
package com.weltania.net;

import android.content.Context;

import com.weltania.vpcalc.beans.EfficiencyCheck;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public final class EfficiencyCheckCalcDataAPIHelper extends APIHelper {
	
	public static final int UPLOAD_DATA_SUCCESS = 0;
	public static final int UPLOAD_DATA_FAILED = -1;

    public static int uploadEfficiencyCheckCalculations(Context context, EfficiencyCheck effCheck){
    	int status = UPLOAD_DATA_FAILED;
        StringBuffer buff = new StringBuffer();
        // No default branch: each error code from doPost skips the parse and falls through to
        // return the preset failure.
        switch (APIHelper.doPost(context,APIConstants.getEfficiencyCheckUrl(),effCheck,buff)) {
		case APIHelper.STATUS_HTTP_OK:
			ObjectMapper mapper = new ObjectMapper();	
			try {
				Map<String, String> map = mapper.readValue(buff.toString(),new TypeReference<Map<String, String>>(){});
				// A missing "ReplyId" gives null, and "1".equals(null) is false, so that case also
				// fails.
				status = "1".equals(map.get("ReplyId")) ? 
						    UPLOAD_DATA_SUCCESS : 
						    	UPLOAD_DATA_FAILED;
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;			
		}
		return status;
    }
    
}
