/*
 * Callback contract that takes a value and its key and returns a string.
 */
package com.bralalio.core.code;

public interface JsonEncodeAdapter {
    String encode(String value,String key);
}
