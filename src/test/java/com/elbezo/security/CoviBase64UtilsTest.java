/*
 * Tests CoviBase64Utils: encoding, decoding, validation and writing a data URI's decoded bytes to
 * a file.
 */
package com.elbezo.security;

import static org.junit.Assert.*;

import com.elbezo.exceptions.CoviBase64UtilsException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CoviBase64UtilsTest {

	@Test
	public void codificaYDecodifica() throws Exception {
		assertEquals("aG9sYQ==", CoviBase64Utils.encode(" hola "));
		assertEquals("hola", CoviBase64Utils.decode("aG9sYQ=="));
		assertEquals("hola", CoviBase64Utils.decodeIOS("aG9sYQ=="));
		assertTrue(CoviBase64Utils.isBase64Valid("aG9sYQ=="));
		// Seven characters, one short of a multiple of four, are rejected.
		assertFalse(CoviBase64Utils.isBase64Valid("aG9sYQ="));
	}

	@Test
	public void escribeArchivoDesdeBase64() throws Exception {
		File archivo = File.createTempFile("b64", ".txt");
		// The data: header before the comma is not written; the file holds only the decoded bytes.
		assertTrue(CoviBase64Utils.base64StringToArchivo("data:text/plain;base64,aG9sYQ==", archivo.getPath()));
		assertEquals("hola", new String(Files.readAllBytes(archivo.toPath())));
		try {
			// Invalid input throws CoviBase64UtilsException rather than returning false.
			CoviBase64Utils.base64StringToArchivo("no es base64", archivo.getPath());
			fail();
		} catch (CoviBase64UtilsException e) {
		}
	}
}
