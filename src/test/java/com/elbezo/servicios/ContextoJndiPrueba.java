/*
 * JNDI factory for tests: the context it returns is a dynamic proxy that answers lookup from the
 * shared RECURSOS map and ignores every other Context call.
 */
package com.elbezo.servicios;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/**
 * Contexto JNDI de las pruebas: lookup sobre un mapa en memoria.
 * Se activa con System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextoJndiPrueba.class.getName()).
 */
public class ContextoJndiPrueba implements InitialContextFactory {

	/**
	 * Static and shared by every context; keys are matched against the string form of the
	 * looked-up name.
	 */
	public static final Map<String, Object> RECURSOS = new HashMap<String, Object>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, metodo, args) -> {
			if (metodo.getName().equals("lookup")) {
				Object recurso = RECURSOS.get(args[0] + "");
				if (recurso == null) {
					throw new NameNotFoundException(args[0] + "");
				}
				return recurso;
			}
			// Any other method, bind or close included, does nothing and returns null.
			return null;
		});
	}
}
