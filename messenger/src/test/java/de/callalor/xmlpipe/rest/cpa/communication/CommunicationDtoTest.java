/*
 * Checks the bean validation rules and the JSON mapping of CommunicationDto without a server.
 * Retry intervals and username are validated one property at a time. On reading, username is
 * trimmed while password keeps its spaces, and on writing, password is masked. ClusterInfoDto
 * shows that the trimming setup leaves a boolean property readable.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.callalor.xmlpipe.rest.status.ClusterInfoDto;

import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommunicationDtoTest {

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void constraintsRejectBadValues() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        // Each bad value gives exactly one violation: intervals 10 then 4 fail where 10 then 5
        // pass, and a blank username fails where null passes.
        CommunicationDto dto = new CommunicationDto().setRetryIntervals(List.of(10, 4)).setUsername(" ");

        assertEquals(1, validator.validateProperty(dto, "retryIntervals").size());
        assertEquals(1, validator.validateProperty(dto, "username").size());

        dto.setRetryIntervals(List.of(10, 5)).setUsername(null);
        assertTrue(validator.validateProperty(dto, "retryIntervals").isEmpty());
        assertTrue(validator.validateProperty(dto, "username").isEmpty());
    }

    @Test
    void jsonTrimsOnReadAndMasksPasswordOnWrite() throws Exception {
        CommunicationDto dto = objectMapper.readValue(
                "{\"username\":\"  bob \",\"password\":\" secret \"}", CommunicationDto.class);
        assertEquals("bob", dto.getUsername());
        assertEquals(" secret ", dto.getPassword());

        // The written JSON is parsed back into a tree so the masked password can be read as a
        // plain field.
        JsonNode json = objectMapper.readTree(objectMapper.writeValueAsString(dto));
        assertEquals("bob", json.get("username").asText());
        assertEquals("***", json.get("password").asText());

        // A trimmed non-String property is read as usual.
        assertEquals(Boolean.TRUE, objectMapper.readValue("{\"thisNode\":true}", ClusterInfoDto.class).isThisNode());
    }
}
