/*
 * Declares a single string constant, nullValue, shared through this interface.
 */
package com.quavafen.json;

public interface JsonInjectConstants {
	String nullValue = "jsoninject_null_value";
}
