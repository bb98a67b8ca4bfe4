/*
 * Builds a MessageSearcher for one NavigationForm and hands each new searcher the profiles,
 * agreements and session factory given to this factory's constructor. Order field, sort direction
 * and maximum message count are not set here, so the caller sets them before getMessageList.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;

public class MessageSearcherFactory implements IMessageSearcherFactory {

	private final IProfiles _profiles;
	private final IAgreements _agreements;
	private final IHibernateSessionFactory _hibernateSessionFactory;

	public MessageSearcherFactory(
					IProfiles profiles, 
					IAgreements agreements,
					IHibernateSessionFactory hibernateSessionFactory) {
		_profiles = profiles;
		_agreements = agreements;
		_hibernateSessionFactory = hibernateSessionFactory;
	}
    
	@Override
	public MessageSearcher getMessageSearcher(NavigationForm form)
	{
		MessageSearcher searcher = new MessageSearcher();
		
		searcher.setAgreements(_agreements);
		searcher.setProfiles(_profiles);	
		searcher.setForm(form);
		searcher.setHibernateSessionFactory(_hibernateSessionFactory);
		return searcher;
	}
}
