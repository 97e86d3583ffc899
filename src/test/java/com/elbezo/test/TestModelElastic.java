/*
 * JUnit 3 tests for ModeloElastic against a server at elastic.url, which setUp starts on that
 * URL's port the first time it runs. Each test gets a new ModeloElastic on the pruebas_cobilib
 * index. The tests cover index creation, reading all documents, saving through ClientApp, lookup
 * by id, removal, and a check that an unknown index is reported as absent.
 */
package com.elbezo.test;

import com.elbezo.entities.ClientApp;
import com.elbezo.exceptions.ElasticException;
import com.elbezo.orm.implementaciones.ModeloElastic;
import com.elbezo.util.ElbeZoUtils;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONObject;

/*mvn -Dtest=TestModelElastic test  */
public class TestModelElastic extends TestCase {
	
    private ModeloElastic modelo;
    
    /** The stand-in of stubs/servidores, at the address the build sets in elastic.url. */
    private static final String URL_ELASTIC = System.getProperty("elastic.url", "http://localhost:19200");
    /**
     * Static, so the server starts once per JVM. JUnit 3 builds a new instance for each test
     * method, so an instance field would start it again for every test.
     */
    private static standin.ElasticsearchStandIn standIn;
    
    protected void setUp() {
        try{
            if (standIn == null) {
                // The port is taken from URL_ELASTIC, so the server listens where ModeloElastic
                // will connect.
                standIn = standin.ElasticsearchStandIn.iniciar(java.net.URI.create(URL_ELASTIC).getPort());
            }
            modelo = new ModeloElastic(URL_ELASTIC, "pruebas_cobilib");
        }catch(ElasticException | java.io.IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Crear un indice
     */
    public void testCreateIndex(){
        assertTrue(modelo.createIndex());
    }
    
    /**
     * Obtener todos los datos del indice
     */
    public void testGetAll(){
		ClientApp clientApp = new ClientApp(modelo, new JSONObject());
        JSONArray todo = modelo.getAll(clientApp);
        // Passes only when the index already holds documents, for example ones saved by other
        // tests in the same run.
        assertTrue(todo.length() > 0);
    }
    
    /**
     * Buscar un elemento en la base por el ID
     */
    public void testFindById(){
        try{
			JSONObject object = new JSONObject();
            ElbeZoUtils.setJson(object, "nombre", "Pedro Perez");
			ElbeZoUtils.setJson(object, "edad", 15);
            ClientApp clientApp = new ClientApp(modelo, object);
			// The result of save is cast back to ClientApp, and its getId is then used for the
			// lookup.
			clientApp = (ClientApp)clientApp.save();
			JSONObject ressult = clientApp.findById(clientApp.getId());
			System.out.println("testFindById: " + ressult);
            assertTrue(ressult != null);
        }catch(Exception e){
            assertTrue(false);
        }
    }
	
	/**
     * Guardar un elemento en la base de datos cuando el indice no existe
     */
    public void testSaveNotIndex(){
        try{
			JSONObject object = new JSONObject();
            ElbeZoUtils.setJson(object, "nombre", "Pedro Perez");
			ElbeZoUtils.setJson(object, "edad", 15);
			ClientApp clientApp = new ClientApp(modelo, object);
			clientApp = (ClientApp)clientApp.save();
			System.out.println("testSaveNotIndex: " + clientApp);
            if(clientApp != null){
                assertTrue(true);
				String id = ElbeZoUtils.getDataJSon(clientApp.getInfo(), "_id");
				// The _id given by the server must be present and must not be blank after
				// trimming.
				assertTrue(id != null && !id.trim().equalsIgnoreCase(""));
            }
        }catch(Exception e){
            assertTrue(false);
        }
    }
    /**
     * Guardar un elemento en la base de datos cuando el indice existe.
     */
    public void testSaveIndex(){
        try{
			JSONObject object = new JSONObject();
            ElbeZoUtils.setJson(object, "nombre", "Pedro Perez");
			ElbeZoUtils.setJson(object, "edad", 15);
			ClientApp clientApp = new ClientApp(modelo, object);
			clientApp = (ClientApp)clientApp.save(true);
			System.out.println("testSaveIndex: " + clientApp);
            if(clientApp != null){
                assertTrue(true);
				String id = ElbeZoUtils.getDataJSon(clientApp.getInfo(), "_id");
				assertTrue(id != null && !id.trim().equalsIgnoreCase(""));
            }
        }catch(Exception e){
            assertTrue(false);
        }
    }
	
	/**
     * Eliminar un documento del indice.
     */
    public void testRemove(){
        try{
			JSONObject object = new JSONObject();
            ElbeZoUtils.setJson(object, "nombre", "Pedro Perez");
			ElbeZoUtils.setJson(object, "edad", 15);
			ClientApp clientApp = new ClientApp(modelo, object);
			clientApp = (ClientApp)clientApp.save();
            if(clientApp != null){
                assertTrue(clientApp.remove());
            }else{
                assertTrue(false);
            }
        }catch(Exception e){
            assertTrue(false);
        }
    }
	
	 /**
     * Validar si el indice existe 
     */
    public void testNoExisteIndice(){
        try{
            // Uses an index name that no test creates, so indexIsCreated must return false.
            ModeloElastic modeloX = new ModeloElastic(URL_ELASTIC, "XXXXXXXXXXXXXXXXXX1");
            boolean result = ! modeloX.indexIsCreated();
			System.out.println("testNoExisteIndice: " + result);
            assertTrue(result);
        }catch(ElasticException e){
            assertTrue(false);
        }
    }

}
