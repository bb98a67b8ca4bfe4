package org.apache.log4j.helpers;

public class EnhancedBuffer extends CyclicBuffer
{
  public EnhancedBuffer( int maxSize ) throws IllegalArgumentException
  {
    super( maxSize );
  }

  /**
   * Returns <code>true</code> when the index of the oldest element is at the start of the buffer.
   */
  public boolean shouldFlush()
  {
    // True whenever first is 0, however many elements the buffer holds.
    if ( first == 0 )
    {
      return true;
    }
    return false;
  }
}
