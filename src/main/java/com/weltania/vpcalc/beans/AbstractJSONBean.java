/*
 * Serializes the current object to a JSON string with a new Jackson ObjectMapper that reads the
 * subclass's getters; write failures surface as an unchecked RuntimeException.
 */
package com.weltania.vpcalc.beans;

import com.weltania.net.IJSONExpressible;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

public class AbstractJSONBean implements IJSONExpressible
{

	@Override
	public String toJson()
	{
		ObjectMapper mapper = new ObjectMapper();
		StringWriter strWriter = new StringWriter();	
		try {
			mapper.writeValue(strWriter, this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		return strWriter.toString();
	}

}
