/*
 * Runs CRMFBuilder as a tool through ToolProcess in a JUnit temporary directory and checks the
 * file it leaves there, pkiMessage2.dat. The file must be an ASN.1 sequence whose first element is
 * a fixed object identifier and whose second element holds exactly two certificate request
 * messages. The first request is then parsed with Bouncy Castle, and its subject,
 * proof-of-possession type and signature are checked against the public key that the request
 * itself carries.
 */
package de.seldadex.xmlpipe.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.seldadex.xmlpipe.ToolProcess;

class CRMFBuilderTest {

	@TempDir
	Path workDir;

	@Test
	void writesASignedCertificateRequest() throws Exception {
		final ToolProcess result = ToolProcess.run(workDir, Map.of(), CRMFBuilder.class);
		// A non-zero exit fails the test and shows the tool's error output as the message.
		assertEquals(0, result.exitCode(), result.err());

		final ASN1Sequence message = ASN1Sequence.getInstance(Files.readAllBytes(workDir.resolve("pkiMessage2.dat")));
		assertEquals(new ASN1ObjectIdentifier("0.4.0.127.0.7.4.1.1.1"), message.getObjectAt(0));
		final CertReqMsg[] requests = CertReqMessages.getInstance(message.getObjectAt(1)).toCertReqMsgArray();
		assertEquals(2, requests.length);
		final JcaCertificateRequestMessage request = new JcaCertificateRequestMessage(requests[0])
		    .setProvider(new BouncyCastleProvider());
		assertEquals(new X500Name("CN=BC Test"), request.getCertTemplate().getSubject());
		assertEquals(CertificateRequestMessage.popSigningKey, request.getProofOfPossessionType());
		// popSigningKey means the request is signed with the key it asks a certificate for, so
		// verifying with request.getPublicKey() checks exactly that pairing.
		assertTrue(request.isValidSigningKeyPOP(new JcaContentVerifierProviderBuilder()
		    .setProvider(new BouncyCastleProvider()).build(request.getPublicKey())));
	}
}
