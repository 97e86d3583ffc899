/*
 * Runs ModeloElastic against a local Elasticsearch server that the test starts and always stops in
 * finally, checking that saved, updated and listed documents round-trip through the index.
 */
package com.elbezo.orm.implementaciones;

import static org.junit.Assert.*;

import com.elbezo.entities.ClientApp;
import com.elbezo.entities.ConsumoServicio;
import com.elbezo.exceptions.ElasticException;

import org.json.JSONObject;
import org.junit.Test;

import standin.ElasticsearchStandIn;

/**
 * Lo que TestModelElastic no recorre: actualizar, saveGenerateId y una URL invalida.
 */
public class ModeloElasticTest {

	@Test
	public void actualizaYGuardaConIdGenerado() throws Exception {
		// 0 lets the server choose its port; the URL is built from getPuerto.
		ElasticsearchStandIn elastic = ElasticsearchStandIn.iniciar(0);
		try {
			ModeloElastic modelo = new ModeloElastic("http://localhost:" + elastic.getPuerto(), "consumos");
			ConsumoServicio consumo = new ConsumoServicio(modelo, new JSONObject("{\"servicio\":\"a\"}"));
			assertNotNull(modelo.saveGenerateId(consumo));
			// saveGenerateId stores the generated id on the entity itself.
			String id = consumo.getId();
			assertTrue(id, id.startsWith("SERVICIO"));
			consumo.getInfo().put("servicio", "b");
			assertTrue(modelo.update(consumo));
			assertEquals("b", modelo.findById(consumo, id).getString("servicio"));
			assertEquals(1, modelo.getAll(consumo).length());
			// solo los de su tabla, y mas que la primera pagina por defecto
			for (int i = 0; i < 10; i++) {
				modelo.saveGenerateId(new ConsumoServicio(modelo, new JSONObject("{\"servicio\":\"c" + i + "\"}")));
			}
			modelo.saveGenerateId(new ClientApp(modelo, "ana", "clave"));
			// 1 + 10 consumption documents; the ClientApp saved through the same model must not be
			// counted.
			assertEquals(11, modelo.getAll(consumo).length());
			// Removing an id that was never saved reports false.
			assertFalse(modelo.remove(consumo, "otro"));
		} finally {
			elastic.detener();
		}
	}

	@Test(expected = ElasticException.class)
	public void urlInvalida() throws Exception {
		new ModeloElastic("no es una url", "x");
	}
}
