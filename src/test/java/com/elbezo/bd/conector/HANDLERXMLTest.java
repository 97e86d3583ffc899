package com.elbezo.bd.conector;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * HANDLERXML sobre el parser SAX del JDK.
 */
public class HANDLERXMLTest {

	/**
	 * In both tests, index 1 of ListXML is the first element under the root.
	 */
	private static HANDLERXML leer(String xml) throws Exception {
		HANDLERXML handler = new HANDLERXML(new String[2][1]);
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	@Test
	public void textoEnTrozosYClonarPadre() throws Exception {
		// la entidad hace que el parser entregue el texto en varios trozos
		assertEquals("a&b", ((NodoXML) leer("<r><n>a&amp;b</n></r>").ListXML.get(1)).getValor());
		// clonarpadre on the child still leaves index 1 as the parent p with its attribute a.
		NodoXML padre = (NodoXML) leer("<r><p a=\"1\"><h clonarpadre=\"s\">t</h></p></r>").ListXML.get(1);
		assertEquals("p", padre.getNombre());
		assertEquals("a", ((Atributo) padre.getAtributos().get(0)).Nombre);
	}
}
