/*
 * Decrypts content and serves it in several forms: raw bytes, HTML, playable, SWF, PDF, document
 * Uri and external content. Setters configure device parameters, an interceptor, security level,
 * protocol, shared folder, timeout and pass code.
 */
package com.soldevia.security.spi;

import android.content.Context;
import android.net.Uri;

import com.soldevia.security.enums.Protocols;
import com.soldevia.security.enums.SecurityLevels;
import com.soldevia.security.exceptions.AuthorizationException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.spi.interceptors.ContentProviderInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The ContentProvider used to decrypt the data
 *
 */
public interface ContentProvider {

    void setDeviceParameters(List deviceParams);

    /**
     * The parameter name suggests the interceptor acts on file paths before decryption.
     */
    void setInterceptor(ContentProviderInterceptor filePathInterceptor);

    /**
     * Two overloads decrypt either content found at a path or bytes the caller already holds.
     */
    byte[] getDecryptedData(String path) throws SecurityException;

    byte[] getDecryptedData(byte[] encryptedData) throws SecurityException;

    String getHtmlContent(String path) throws SecurityException;

    /**
     * Overloads take a path, a path with an explicit shared folder, a playlist or a path with a
     * char[] pass code. Each returns a String.
     */
    String getPlayableContent(String path) throws SecurityException;

    String getPlayableContent(String path, String sharedFolderPath)
	    throws SecurityException;

    String getPlayableContent(ArrayList playlist)
	    throws SecurityException;

    /**
     * Takes the Uri as a string plus an Android Context and returns a parsed Uri.
     */
    Uri getDocumentContent(String uriString, Context context)
	    throws SecurityException;

    String getPlayableContent(String path, char[] passCode)
	    throws SecurityException;

    String getSWFContent(String path) throws SecurityException;

    /**
     * Can also throw AuthorizationException, separate from SecurityException.
     */
    String getExternalContent(String path) throws AuthorizationException,
	    SecurityException;

    void enableReadOnlySupport();

    /**
     * These three shutdown methods correspond to the HTML, playable and SWF getters above.
     */
    void shutdownHtmlProvider();

    void shutdownPlayableProvider();

    void shutdownSWFProvider();

    void setSharedFolderConstant(String sharedFolderConstant);

    void setSecurityLevel(SecurityLevels level);

    void setProtocol(Protocols protocols);

    void setSharedFolderPath(String sharedFolderPath);

    void setTimeOut(int timeOut);

    void setTentPassCode(String tempPassCode);

    void excludeList(List excludeList);

    String getPDFContent(String path) throws SecurityException;

}
