/*
 * Partner kinds that a PartnerTypeConstraint can require; LOCAL_OR_REMOTE accepts either kind.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

public enum PartnerType
{
  LOCAL,
  REMOTE,
  LOCAL_OR_REMOTE
}
