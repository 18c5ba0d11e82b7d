/*
 * Checks JsonDecoder on the server's JSON shape. It maps an object onto Image and reads one key as
 * a string, so the number 7 comes back as "7". For text that is not JSON it must return null
 * rather than throw.
 */
package com.torvaria.app.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvaria.app.go.entitys.Image;

import net.quanotec.app.base.utils.JsonDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GoTestRunner.class)
public class JsonDecoderTest {

	@Test
	public void decodesTheServersContentAndReadsOneKey() {
		Image image = JsonDecoder.jsonToObject("{\"smallAvatar\":\"s.png\",\"midAvatar\":\"m.png\"}", Image.class);
		assertEquals("m.png", image.getMidAvatar());
		assertEquals("7", JsonDecoder.jsonGetValue("{\"code\":7}", "code"));
		assertNull(JsonDecoder.jsonGetValue("not json", "code"));
	}
}
