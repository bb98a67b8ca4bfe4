/*
 * Lets an implementing object receive the IAgreements instance it works with through a single
 * setter.
 */
package de.seldadex.xmlpipe.cpa;

public interface IAgreementsAware {

  void setAgreements(IAgreements agreements);
}
