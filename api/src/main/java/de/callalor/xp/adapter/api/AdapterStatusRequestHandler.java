/*
 * Single-method callback that supplies the adapter's status as a string on request.
 */
package de.callalor.xp.adapter.api;

@FunctionalInterface
public interface AdapterStatusRequestHandler {

	String onAdapterStatusRequest();
}
