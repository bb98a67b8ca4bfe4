/*
 * Lists packaging ids, returns one packaging's UI options, and hands out its packager, which can
 * fail on activation or packaging errors.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.uioption.UIOption;

public interface IPackagingManager {

    String[] getPackagingIds();

    UIOption[] getPackagingOptions(String packagingId);

    BasePackager getPackager(String packaging) throws ActivationException, PackagingException;
}
