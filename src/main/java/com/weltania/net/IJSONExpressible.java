/*
 * Implemented by anything doPost sends; toJson supplies the request body.
 */
package com.weltania.net;

public interface IJSONExpressible {
	
	public abstract String toJson();
}
