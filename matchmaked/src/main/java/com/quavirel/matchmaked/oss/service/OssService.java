/*
 * Declares signature(), returning string pairs, possibly throwing UnsupportedEncodingException.
 */
package com.quavirel.matchmaked.oss.service;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public interface OssService {

    Map<String, String> signature() throws UnsupportedEncodingException;

}
