package de.callalor.xmlpipe.rest.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import de.seldadex.xmlpipe.server.TestMessenger;

/** The messenger starts as a trial without activation; the licence check stays in force through REST. */
class ActivationRestTest
{
    @Test
    void notActivatedAndInvalidFilesRefused() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        JsonNode status = messenger.readJson(messenger.rest("GET", "/activation", null));
        assertTrue(status.get("trial").asBoolean() && !status.get("activated").asBoolean(), status.toString());

        HttpResponse<String> invalid = messenger.rest("POST", "/activation/install", "{\"data\":\"bm8gbGljZW5jZQ==\"}");
        assertEquals(400, invalid.statusCode());
        assertTrue(invalid.body().contains("ActivationOrLicenseConstraint"), invalid.body());
        assertEquals(400, messenger.rest("POST", "/activation/install", "{\"data\":\"\"}").statusCode());

        // without a licence there is no certificate to encrypt an activation request for
        HttpResponse<String> request = messenger.rest("GET", "/activation/requestUpdate", null);
        assertEquals(400, request.statusCode());
        assertTrue(request.body().contains("could not encode activation request"), request.body());
        // a trial never asks the activation server: the request is accepted and nothing changes
        assertEquals(200, messenger.rest("POST", "/activation/sendActivationRequest", null).statusCode());
        assertFalse(messenger.readJson(messenger.rest("GET", "/activation", null)).get("activated").asBoolean());
    }
}
