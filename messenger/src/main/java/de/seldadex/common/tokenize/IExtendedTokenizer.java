package de.seldadex.common.tokenize;

import java.util.NoSuchElementException;

public interface IExtendedTokenizer
{
	/**
	 * Ziel-Tokenposition definieren und darauf stellen
	 * @param iPosition
	 * @return Tokenwert
	 */
	public Object getToken(int iPosition) throws NoSuchElementException;

	/**
	 * Liefert Restwerte bezogen auf die aktuelle Position als Array.
	 * @return Restwerte als Array.
	 */
	public Object[] getRemainingTokens();

}
