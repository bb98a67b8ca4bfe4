/*
 * Declares a single method that supplies default HttpParams.
 */
package de.seldadex.util.httpclient.params;

public interface HttpParamsFactory {

    public abstract HttpParams getDefaultParams();
}
