/*
 * An empty abstract class with no members for subclasses to inherit.
 */
package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

abstract class ResultInfo {

}
