package de.seldadex.xmlpipe.messenger;

/**
 * POJO holding one maintenance interval and its settings.
 */
public class MaintenanceService {

	//	Start of maintenance interval
	private long	 	_startTime			= 0L;
	//	End of maintenance interval
	private long	 	_endTime			= 0L;

	//	Turn off message management interface for adapters.
	private boolean	 	_turnOffToAdapters	= false;
	//	Turn off XP connection interface for partners.
	private boolean	 	_turnOffToPartners	= false;
	//	Reject message delivery from partners.
	private boolean	 	_rejectInboundMSGs	= false;
	//	Reject message delivery to partners.
	private boolean	 	_rejectOutboundMSGs	= false;

    public MaintenanceService(long startTime, long endTime, boolean turnOffToAdapters, boolean turnOffToPartners, boolean rejectInboundMSGs, boolean rejectOutboundMSGs) {
        _startTime = startTime;
        _endTime = endTime;
        _turnOffToAdapters = turnOffToAdapters;
        _turnOffToPartners = turnOffToPartners;
        _rejectInboundMSGs = rejectInboundMSGs;
        _rejectOutboundMSGs = rejectOutboundMSGs;
    }

    public long getStartTime() {
        return _startTime;
    }

    public void setStartTime(long startTime) {
        _startTime = startTime;
    }

    public long getEndTime() {
        return _endTime;
    }

    public void setEndTime(long endTime) {
        _endTime = endTime;
    }

    public boolean isTurnOffToAdapters() {
        return _turnOffToAdapters;
    }

    public void setTurnOffToAdapters(boolean turnOffToAdapters) {
        _turnOffToAdapters = turnOffToAdapters;
    }

    public boolean isTurnOffToPartners() {
        return _turnOffToPartners;
    }

    public void setTurnOffToPartners(boolean turnOffToPartners) {
        _turnOffToPartners = turnOffToPartners;
    }

    public boolean isRejectInboundMSGs() {
        return _rejectInboundMSGs;
    }

    public void setRejectInboundMSGs(boolean rejectInboundMSGs) {
        _rejectInboundMSGs = rejectInboundMSGs;
    }

    public boolean isRejectOutboundMSGs() {
        return _rejectOutboundMSGs;
    }

    public void setRejectOutboundMSGs(boolean rejectOutboundMSGs) {
        _rejectOutboundMSGs = rejectOutboundMSGs;
    }
}
