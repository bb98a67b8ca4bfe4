/*
 * Holds the HTTP adapter settings, each injected by Spring from an httpadapter property, with the
 * text after the colon used when that property is absent. The folder defaults keep their
 * $-prefixed home prefix as literal text, and nothing in this class expands it.
 * CustomAuthenticationFilter reads the accepted user from here.
 */
package de.callalor.xmlpipe.httpadapter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class HttpAdapterConfig {

    @Value("${httpadapter.id:HttpAdapter}")
    private String adapterId;

    /**
     * Defaults to a single thread when the property is not set.
     */
    @Value("${httpadapter.parallel_threads:1}")
    private int numberOfParallelThreads;

    @Value("${httpadapter.work_folder:$PONTONXP_HOME/httpadapter/work}")
    private String workFolder;

    @Value("${httpadapter.inbound_folder:$PONTONXP_HOME/httpadapter/inbound}")
    private String inboundFolder;

    @Value("${httpadapter.ack_folder:$PONTONXP_HOME/httpadapter/ack}")
    private String ackFolder;

    @Value("${httpadapter.outbound_folder:$PONTONXP_HOME/httpadapter/outbound}")
    private String outboundFolder;

    @Value("${httpadapter.processing_timeout:60}")
    private int processingTimeout; //NOSONAR

    /**
     * Empty by default, which makes CustomAuthenticationFilter let every authenticated user
     * through.
     */
    @Value("${httpadapter.accepted_user:}")
    private String acceptedUser;


    /**
     * Boxed Boolean that is false when the property is missing.
     */
    @Value("${httpadapter.receive_ack:false}")
    private Boolean receiveAck;

    public String getAdapterId() {
        return adapterId;
    }

    public int getNumberOfParallelThreads() {
        return numberOfParallelThreads;
    }

    public String getWorkFolder() {
        return workFolder;
    }

    public String getInboundFolder() {
        return inboundFolder;
    }

    public String getAckFolder() {
        return ackFolder;
    }

    public String getOutboundFolder() {
        return outboundFolder;
    }

    public int getProcessingTimeout() {
        return processingTimeout;
    }

    public String getAcceptedUser() {
        return acceptedUser;
    }

    public Boolean getReceiveAck() {
        return receiveAck;
    }
}
