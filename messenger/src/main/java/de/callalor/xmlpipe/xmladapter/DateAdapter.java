/*
 * Lets JAXB write a Date as its epoch-millisecond Long and read it back.
 */
package de.callalor.xmlpipe.xmladapter;

import java.util.Date;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class DateAdapter extends XmlAdapter<Long, Date> {
    @Override
    public Date unmarshal(Long timestamp) throws Exception  {
        return new Date( timestamp );       
    }
    
    @Override
    public Long marshal(Date date) throws Exception {
        // A null Date maps to null rather than a number.
        if ( date != null ) {
            return date.getTime();
        }
        return null;
    }
}
