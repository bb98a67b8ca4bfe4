/*
 * Computes 1+2+…+n, e.g. 4 gives 10.
 */
package de.seldadex.xmlpipe.util;

public class MathUtils
{
  public static int gaussSum(final int num) {
    int result = 0;
    if(num > 1) {
      // The long product avoids int overflow before halving.
      result = (int) (((long) num * (num +1))/2);
    } else {
      result = num;
    }
    return result;
   }
}
