/*
 * Round-trips text through AesCipherService and checks the upper-case hex form and that another
 * key gives other ciphertext. It also checks that odd-length input is refused.
 */
package com.symetor.uass.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AesCipherServiceTest {

	@Test
	public void decryptGivesBackWhatWasEncryptedUnderTheSameKeyOnly() throws Exception {
		String plain = "APP01|渠道|123456";
		String hex = AesCipherService.encryptAndParseHexStr(plain, "authKey");
		assertTrue(hex, hex.matches("([0-9A-F]{2})+"));
		assertFalse(hex.equals(AesCipherService.encryptAndParseHexStr(plain, "otherKey")));
		assertEquals(plain, AesCipherService.decryptAndParseStr(hex, "authKey"));
		String wrong;
		// A wrong key may throw, typically on padding, or yield other text; both count as not
		// recovering the plain text.
		try {
			wrong = AesCipherService.decryptAndParseStr(hex, "otherKey");
		} catch (Exception e) {
			wrong = null;
		}
		assertFalse(plain.equals(wrong));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesTextThatIsNoHex() throws Exception {
		AesCipherService.decryptAndParseStr("ABC", "authKey");
	}
}
